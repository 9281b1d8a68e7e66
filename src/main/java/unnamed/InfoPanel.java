/*
 * Draws a sliding panel for a selected pilot, with three pages: labelled pilot details with a
 * portrait, three ten-LED stat bars, and inner and outer rim stars. init must run before draw,
 * which is then called every frame; it paints the page picked by the flag bits and state, then
 * steps updateAnimation. nextPage and setPilot start an exit animation and set dirty. When the
 * exit runs out, updateAnimation copies the pending pilot, title and stats into the shown ones and
 * slides the panel back in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoPanel {

  private int index; // Pilot shown
  private int pilotIndex; // Pilot to show next

  /**
   * Field initializers run before the constructor body, so pilotIndex is still 0 here and this
   * loads pilot 0's portrait; setPilot replaces it.
   */
  private Image portrait = ImageUtil.loadEncryptedImage(GameData.pilotData[pilotIndex][3]);
  private Image bigPortrait;
  private Image ledOnImage;
  private Image ledOffImage;
  private Image starOnImage;
  private Image starOffImage;
  
  // Member variables
  private Graphics graphics;
  private String pendingTitle;
  private String title;
  private boolean dirty;
  private boolean innerRimTarget;
  private boolean outerRimTarget;
  private boolean innerRimOn;
  private boolean outerRimOn;
  
  // Size
  private int panelWidth;
  private int panelHeight;
  
  // Stat bars, shown and pending
  private float speed;
  private float pendingSpeed;
  private float handling;
  private float pendingHandling;
  private int shield;
  private int pendingShield;
  
  // Animation
  private boolean animating;
  /**
   * Animation state, stepped by updateAnimation when counter reaches zero: 2, 6 and 8 are exits
   * from the first, second and third page, 1 is the slide-in, and 4 is the rest after it.
   */
  private int state;
  /**
   * Page bits are 1 for details, 2 for stat bars and 4 for rim stars. nextPage rotates 1 to 2 to 4
   * and back to 1, and setPilot resets them to 1.
   */
  private int flags;
  private int counter;
  public int slideOffset;
  public int panelX;
  
  // Flags
  private boolean initialized;
  
  private int[] labelWidths = {0, 0, 0, 0, 0, 0, 0};
  
  /**
   * Entries 4 to 6 read GameData.strings at construction, so the strings must already be loaded;
   * init overwrites entries 0 to 3.
   */
  private String [] labels = {
	  "TEAM",
	  "COUNTRY",
	  "PILOT",
	  "RACER",
	  GameData.strings.getString(61) + ":",
	  GameData.strings.getString(62) + ":",
	  GameData.strings.getString(63) + ":"
  };

  public InfoPanel(int profileIndex, String modelName, Graphics g, float speed, float handling, int shield, boolean innerRim, boolean outerRim){
    this.index = profileIndex;
    
    this.title = modelName;
    this.pendingTitle = this.title;
    this.graphics = g;
    
    this.speed = this.pendingSpeed = this.speedToBars(speed);
    this.handling = this.pendingHandling = this.fractionToBars(handling);
    this.shield = this.pendingShield = this.valueToBars(shield);
    
    this.innerRimTarget = this.innerRimOn = innerRim;
	this.outerRimTarget = this.outerRimOn = outerRim;
    
    this.panelWidth = GameData.screenWidth;
    // Four font-0 lines plus 10 pixels; getBottomEdge repeats this formula, so change both
    // together.
    this.panelHeight = (TextRenderer.getFontSpacing(0) << 2) + 10;
    
    animating = true;
    dirty = false;
    initialized = false;
  }

  /**
   * Measures all seven labels in font 0, and draw uses the first four widths to place each value
   * after its label. It also loads the shown pilot's portrait and the LED and star images, and
   * selects the details page.
   */
  public final void init(){
	  
		labels[0] = GameData.strings.getString(19) + ": ";
		labels[1] = GameData.strings.getString(35) + ": ";
		labels[2] = GameData.strings.getString(36) + ": ";
		labels[3] = GameData.strings.getString(37) + ": ";
		
		TextRenderer.setFont(0);
		
		for(int i = 0; i < labelWidths.length; i++){
			labelWidths[i] = TextRenderer.getTextWidth(labels[i]);
		}
	  
    bigPortrait = ImageUtil.loadEncryptedImage(GameData.pilotData[index][3]);
    ledOnImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_ledon.png");
    ledOffImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_ledoff.png");
    starOnImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_star_on.png");
    starOffImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_star_off.png");
    dirty = false;
    animating = true;
    initialized = true;
    flags |= 1;
  }

  public final void draw(){

	if (!initialized){
      System.out.println((new StringBuilder()).append("Error: needs to be initialized:").append(this.toString()).toString());
      return;
    }

	// Keep the panel from being pushed too far off the screen.
	if(this.panelX < -510){
		this.panelX = -510;
	}
	
	// Draw background and border.
	graphics.setColor(0x217894);
	AnchoredGraphics.fillRectAligned(-1, this.slideOffset, panelWidth + 2, panelHeight, 0x777555);
	graphics.setColor(0x000000);
	AnchoredGraphics.drawRectAligned(-1, this.slideOffset, panelWidth + 2, panelHeight, 0x777555);
	
	// States 0 and 3 draw only the background.
    if(state != 0 && state != 3){

      // Padding:
      int x = this.panelX;
      int y = this.slideOffset + 4;
    
      // Exit states keep showing the page being left: state 2 falls through to the details, 6 to
      // the stat bars and 8 to the rim stars, while other states show the page whose flag bit is
      // set. For example, nextPage from the details sets flags and state to 2, so the details stay
      // drawn until the exit ends.
      if(((flags & 1) == 0 && state != 2) || state == 6 || state == 8){
        if(((flags & 2) == 0 && state != 6) || state == 2 || state == 8){
          if((flags & 4) != 0 || state == 8){
            // Draw rim stars
            TextRenderer.setFont(2);
            AnchoredGraphics.drawStringAligned("INNER RIM:", x + 20, y + TextRenderer.getSpacing(), 0x555000);
            AnchoredGraphics.drawStringAligned("OUTER RIM:", x + 20, y + TextRenderer.getSpacing() + starOffImage.getHeight(), 0x555000);
            if(!innerRimOn)
                AnchoredGraphics.drawImageAligned(starOffImage, x + 65, 1 + y + TextRenderer.getSpacing(), 0x666000);
            else
                AnchoredGraphics.drawImageAligned(starOnImage, x + 65, 1 + y + TextRenderer.getSpacing(), 0x666000);
            if(!outerRimOn)
                AnchoredGraphics.drawImageAligned(starOffImage, x + 65, 1 + y + TextRenderer.getSpacing() + starOffImage.getHeight(), 0x666000);
            else
                AnchoredGraphics.drawImageAligned(starOnImage, x + 65, 1 + y + TextRenderer.getSpacing() + starOffImage.getHeight(), 0x666000);
          }
        } else {
    	  // Draw stat labels and bars
    	  x += 20;
    	  TextRenderer.setFont(2);
    	  AnchoredGraphics.drawStringAligned(labels[4], x, y + (TextRenderer.getSpacing() >> 1), 0x555000);
    	  AnchoredGraphics.drawStringAligned(labels[5], x, y + (TextRenderer.getSpacing() >> 1) + TextRenderer.getSpacing(), 0x555000);
    	  AnchoredGraphics.drawStringAligned(labels[6], x, y + (TextRenderer.getSpacing() >> 1) + (TextRenderer.getSpacing() << 1), 0x555000);
    	  // Draw first bar
    	  GameData.screenGraphics.setColor(10, 45, 57);
    	  GameData.screenGraphics.fillRoundRect(GameData.screenWidth - x - 11 * ledOnImage.getWidth() - 1, 1 + y + (TextRenderer.getSpacing() >> 1) + 0 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1) - 1, 10 * ledOnImage.getWidth() + 2, ledOnImage.getWidth() + 4, 3, 3);
    	  // LED i is drawn at x + (10 - i) LED widths, so lit LEDs fill from the right. A value of
    	  // 7 lights i = 0 to 6, the seven rightmost; 10 or more lights all of them, and zero or
    	  // less lights none.
    	  for(int i = 0; i < 10; i++){
    		if(i < speed)
    			AnchoredGraphics.drawImageAligned(ledOnImage, x + (10 - i) * ledOnImage.getWidth(), 1 + y + (TextRenderer.getSpacing() >> 1) + 0 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1), 0x666000);
    		else
    			AnchoredGraphics.drawImageAligned(ledOffImage, x + (10 - i) * ledOnImage.getWidth(), 1 + y + (TextRenderer.getSpacing() >> 1) + 0 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1), 0x666000);
    	  }
    	  // Draw second bar
    	  GameData.screenGraphics.fillRoundRect(GameData.screenWidth - x - 11 * ledOnImage.getWidth() - 1, 1 + y + (TextRenderer.getSpacing() >> 1) + 1 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1) - 1, 10 * ledOnImage.getWidth() + 2, ledOnImage.getWidth() + 4, 3, 3);
    	  for(int i = 0; i < 10; i++){
    		if(i < shield)
    			AnchoredGraphics.drawImageAligned(ledOnImage, x + (10 - i) * ledOnImage.getWidth(), 1 + y + (TextRenderer.getSpacing() >> 1) + 1 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1), 0x666000);
    		else
    			AnchoredGraphics.drawImageAligned(ledOffImage, x + (10 - i) * ledOnImage.getWidth(), 1 + y + (TextRenderer.getSpacing() >> 1) + 1 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1), 0x666000);
    	  }
    	  // Draw third bar
    	  GameData.screenGraphics.fillRoundRect(GameData.screenWidth - x - 11 * ledOnImage.getWidth() - 1, 1 + y + (TextRenderer.getSpacing() >> 1) + 2 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1) - 1, 10 * ledOnImage.getWidth() + 2, ledOnImage.getWidth() + 4, 3, 3);
    	  for(int i = 0; i < 10; i++){
    		if(i < handling)
    			AnchoredGraphics.drawImageAligned(ledOnImage, x + (10 - i) * ledOnImage.getWidth(), 1 + y + (TextRenderer.getSpacing() >> 1) + 2 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1), 0x666000);
    		else
    			AnchoredGraphics.drawImageAligned(ledOffImage, x + (10 - i) * ledOnImage.getWidth(), 1 + y + (TextRenderer.getSpacing() >> 1) + 2 * TextRenderer.getSpacing() + (ledOnImage.getHeight() >> 1), 0x666000);
    	  }
          TextRenderer.setFont(1);
        }
      } else {
    	// Draw labels
    	TextRenderer.setFont(2);
    	AnchoredGraphics.drawStringAligned(labels[0], x, y, 0x555000);
    	AnchoredGraphics.drawStringAligned(labels[1], x, y + TextRenderer.getSpacing(), 0x555000);
    	AnchoredGraphics.drawStringAligned(labels[2], x, y + (TextRenderer.getSpacing() << 1), 0x555000);
    	AnchoredGraphics.drawStringAligned(labels[3], x, y + 3 * TextRenderer.getSpacing(), 0x555000);
    	// Draw values
    	TextRenderer.setFont(1);
    	AnchoredGraphics.drawStringAligned(GameData.pilotData[index][0], x + labelWidths[0], y, 0x555000);
    	AnchoredGraphics.drawStringAligned(GameData.pilotData[index][1], x + labelWidths[1], y + TextRenderer.getSpacing(), 0x555000);
    	AnchoredGraphics.drawStringAligned(GameData.pilotData[index][2], x + labelWidths[2], y + (TextRenderer.getSpacing() << 1), 0x555000);
    	AnchoredGraphics.drawStringAligned(title, x + labelWidths[3], y + 3 * TextRenderer.getSpacing(), 0x555000);
        // Since y is slideOffset + 4, this works out to screenHeight - slideOffset - panelHeight +
        // 4, so the portrait moves opposite to slideOffset.
        AnchoredGraphics.drawImageAligned(bigPortrait, x, GameData.screenHeight - slideOffset - panelHeight + (y - slideOffset), 0xAAA000);
      }
    }
    updateAnimation();
  }

  /**
   * Worked values: a speed of 3.75 gives 10, and 3.8 gives 10 + 0.05 × 71.11 = 13.56, which
   * truncates to 13.
   */
  private int speedToBars(float speed){
    return (int)(10F + (speed - 3.75F) * 71.11099F);
  }

  private int valueToBars(int value){
    return value / 10;
  }
  
  /**
   * Truncates after scaling: 2.5 gives 25 - 18 = 7.
   */
  private int fractionToBars(float fraction){
    return (int)(fraction * 10F) - 18;
  }

  /**
   * Begins the exit of the current page and moves the flag bit to the next page. counter is reset
   * to 1 only when entering a different state, which keeps an exit already running in that state.
   * Setting dirty makes updateAnimation commit the pending values and slide the panel back in when
   * the exit ends.
   */
  public final void nextPage(){
    dirty = true;
    if((flags & 1) != 0){
      flags &= 0xfffffffe;
      flags |= 2;
      if(state != 2)
        counter = 1;
      state = 2;
      animating = false;
    } else if((flags & 2) != 0){
      flags &= 0xfffffffd;
      flags |= 4;
      if(state != 6)
        counter = 1;
      state = 6;
      animating = false;
    } else if((flags & 4) != 0){
      flags &= 0xfffffffb;
      flags |= 1;
      if(state != 8)
        counter = 1;
      state = 8;
      animating = false;
    }
    title = pendingTitle;
    innerRimOn = innerRimTarget;
    outerRimOn = outerRimTarget;
  }

  private void updateAnimation(){
    // Advance to the next state once the counter has run out.
    if(counter == 0 && state != 4){
      if(state == 1 || state == 5 || state == 7)
        state = 4;
      else if(state == 0)
        state = 1;
      else if(state == 2)
        state = 3;
      switch(state){
      case 0:
      case 1:
        counter = panelWidth;
        break;

      case 2:
      case 4:
        counter = 1;
        break;

      // When an exit ends with dirty set, the pending pilot, portrait, title and stats become the
      // shown ones. The panel then restarts in state 1 with counter = panelWidth, so it slides
      // back in with the new content.
      case 3:
      case 6:
      case 8:
        counter = 1;
        if(dirty){
          index = pilotIndex;
          bigPortrait = portrait;
          title = pendingTitle;
          speed = pendingSpeed;
          handling = pendingHandling;
          shield = pendingShield;
          state = 1;
          dirty = false;
          counter = panelWidth;
          animating = true;
        }
        break;

      default:
        break;
      }
    }
    int height = ImageUtil.scaleYOf(55);
    switch(state){
    case 0:
    case 3:
      slideOffset = height - counter;
      break;

    case 1:
    case 2:
    case 5:
    case 6:
    case 7:
    case 8:
      // Parsed as (5 - counter) >> 1, an arithmetic shift that rounds down: counter 240 gives -235
      // >> 1 = -118, and counter 0 gives the resting offset 2.
      panelX = 5 - counter >> 1;
      slideOffset = height;
      break;

    default:
      if(animating){
        slideOffset = height;
        break;
      }
      slideOffset = -panelHeight;
      break;
    }
    switch(state){
    case 0:
    case 1:
    case 5:
    case 7:
      // Slide-in counters halve each frame, so a panelWidth of 240 runs 120, 60, 30, 15, 7, 3, 1,
      // 0 over eight frames.
      counter >>= 1;
      return;

    case 2:
    case 3:
    case 6:
    case 8:
      // Exit counters start at 1 and quadruple each frame. After sixteen steps, 4^16 overflows int
      // to exactly 0, which ends the exit. Meanwhile panelX drops far to the left, and draw clamps
      // it at -510.
      counter <<= 2;
      break;

    default:
      break;
    }
  }

  public final int getBottomEdge(){
    return slideOffset + (TextRenderer.getFontSpacing(0) << 2) + 10;
  }

  public final boolean isSettled(){
    // True once animating is set and the state has left 0 and 1, for example in rest state 4 after
    // the slide-in.
    if(animating && state > 1)
      return true;
    else
      return false;
  }

  /**
   * Queues a new pilot. The converted stats, title, rims and portrait go into the pending fields,
   * and the current page begins its exit (2, 6 or 8, chosen by its flag bit), after which
   * updateAnimation commits them. counter resets to 1 unless an exit is already running.
   */
  public final void setPilot(int id, String model, float speed, float handling, int shield, boolean innerRim, boolean outerRim){
	  
    dirty = true;
    animating = false;
    if(state != 2 && state != 6 && state != 8)
      counter = 1;
    if((flags & 1) != 0){
      flags &= 0xfffffffe;
      state = 2;
    } else if((flags & 2) != 0){
      flags &= 0xfffffffd;
      state = 6;
    } else if((flags & 4) != 0){
      flags &= 0xfffffffb;
      state = 8;
    }
    if((flags & 1) != 0)
      state = 2;
    else
    if((flags & 2) != 0)
      state = 6;
    else
    if((flags & 4) != 0)
      state = 8;
	  
    flags = 0;
    flags |= 1;
    pilotIndex = id;
    this.pendingSpeed = speedToBars(speed);
    this.pendingHandling = fractionToBars(handling);
    this.pendingShield = valueToBars(shield);
    innerRimTarget = innerRim;
    outerRimTarget = outerRim;
	  
    // Ids past the end wrap once: with 8 pilots, id 9 becomes index 1.
    if(id >= GameData.pilotData.length)
      pilotIndex = pilotIndex - GameData.pilotData.length;
    // Id 6 gets one of two shadow portraits instead of its table image; the first is used only
    // when all six outerLeagueWon entries are true.
    if(id == 6){
      boolean allCompleted = true;
      for(int i = 0; i < 6; i++)
        if(!GameData.outerLeagueWon[i])
          allCompleted = false;

      if(allCompleted)
        portrait = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/pilots/pilot_shadow.png");
      else
        portrait = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/menu/pilots/pilot_shadow2.png");
    } else
        portrait = ImageUtil.loadEncryptedImage(GameData.pilotData[pilotIndex][3]);
    pendingTitle = model;
  }

  public final void dispose(){
    // Clearing initialized makes draw refuse to run until init reloads the images; labels and the
    // Graphics are kept.
    initialized = false;
    portrait = null;
    pendingTitle = null;
    title = null;
    starOffImage = null;
    starOnImage = null;
    ledOffImage = null;
    ledOnImage = null;
    bigPortrait = null;
    System.gc();
  }

}
