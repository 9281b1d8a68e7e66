/*
 * A menu panel widget that slides its enabled children into view and back out through a timed
 * phase machine run by tick. enter sums the children's heights, sets the closed and open
 * positions, locks the focus manager and starts phase 1; exit passes exit on to the children and
 * starts phase 5, and the closing run ends in phase 8, which unlocks the manager. Each phase reads
 * a 0..1 fraction of a 150 ms window since phaseStartTime, and updatePosition turns phase,
 * slideDistance and bounce into the panel's vertical position. The images and widths are static,
 * so every panel shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlidePanel extends Widget {
	public static Image barImage;
	public static Image overlayImage;
	public static Image activeImage;
	public static Image alertImage;
	public static Image highlightImage;
	public static Image[] arrowImages;
	public static int panelWidth = 150;
	public static int contentWidth;
	private static Image currentImage;
	private int slideOffset;
	private int baseY;
	private int startX;
	private int initialWidth;
	private int panelHeight;
	private int viewWidth;
	private int viewHeight;
	private int posX;
	private int posY;
	private Graphics graphics;
	/**
	 * Current animation phase; the constructor starts in 4, the resting open state, where tick
	 * draws the children without sliding.
	 */
	private byte phase;
	/**
	 * Set by every constructor and cleared by enter, so an enter that directly follows a
	 * construction skips its immediate tick.
	 */
	private static boolean firstLayout;
	private int slideDistance;
	private int bounce;
	private FocusManager listener;
	/**
	 * Closed and open positions: minPos is baseY minus the panel height, maxPos is baseY.
	 */
	private int minPos;
	private int maxPos;
	private int currentPos;
	/**
	 * Two-slot ring of sprites ticked after the panel is drawn; nextCell is the slot the next
	 * addCell fills.
	 */
	private ImageSprite[] cells;
	private int nextCell;
	private long phaseStartTime;

	public SlidePanel(int baseY, int viewWidth, int viewHeight, Graphics graphics) {
		this(baseY, viewWidth, viewHeight, 0, graphics);
	}

	public SlidePanel(int baseY, int viewWidth, int viewHeight, int pad, Graphics graphics) {
		this.cells = new ImageSprite[2];
		// barImage is static, so its width, when set, replaces the shared panelWidth for every
		// panel.
		if (barImage != null)
			panelWidth = barImage.getWidth();
		contentWidth = panelWidth - ImageUtil.scaleXOf(10);

		this.viewWidth = viewWidth;
		this.initialWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.panelHeight = viewHeight;
		this.baseY = baseY;

		switch(PagedMenu.layout) {
			case 0:
				// Subtraction binds tighter than the shift, so this is (viewWidth - panelWidth) /
				// 2, e.g. 240 and 150 give 45; for any other layout startX stays 0.
				this.startX = viewWidth - panelWidth >> 1;
				break;

		}

		this.posX = this.startX;
		this.posY = viewHeight - baseY;
		this.graphics = graphics;
		this.listener = null;
		this.phase = 4;
		firstLayout = true;
		this.nextCell = 0;
		this.phaseStartTime = System.currentTimeMillis();
	}

	public final void addCell(ImageSprite cell) {
		// A third call wraps back and overwrites slot 0.
		this.cells[this.nextCell] = cell;
		++this.nextCell;
		if (this.nextCell >= this.cells.length)
			this.nextCell = 0;
	}

	public final void updatePosition(int offset) {
		// The phase 2 and phase 6 formulas start exactly where the previous phase left the panel:
		// phase 2 begins with slideDistance = maxPos - minPos + 10 and bounce 10, which gives
		// minPos, and reaches maxPos as both fall to 0.
		switch(this.phase) {
			case 0:
			default:
				this.currentPos = this.minPos;
				break;
			case 1:
				// refreshPosition passes panelHeight, so this equals minPos.
				this.currentPos = this.baseY - offset;
				break;
			case 2:
				this.currentPos = this.maxPos - this.slideDistance + this.bounce;
				break;
			case 3:
			case 4:
			case 5:
				this.currentPos = this.maxPos;
				break;
			case 6:
				this.currentPos = this.minPos + this.slideDistance + this.bounce;
		}

	}

	private void refreshPosition() {
		this.updatePosition(this.panelHeight);
	}

	public final void resetPhaseTime() {
		this.phaseStartTime = System.currentTimeMillis();
	}

	public final void tick() {
		float t;
		// t is the fraction of 150 ms elapsed in the current phase, clamped to 1; 75 ms gives 0.5.
		if ((t = (float)(System.currentTimeMillis() - this.phaseStartTime) / 150.0F) > 1.0F) {
			t = 1.0F;
		}

		this.refreshPosition();
		this.graphics.setColor(2193556);
		// The frame starts 42 px above currentPos and is panelHeight + 46 tall.
		AnchoredGraphics.fillRoundRectAligned(0, this.currentPos - 40 - 2, contentWidth, this.panelHeight + 40 + 6, 2, 2, 12301653);
		this.graphics.setColor(1528421);
		AnchoredGraphics.drawRoundRectAligned(0, this.currentPos - 40 - 2, contentWidth, this.panelHeight + 40 + 6, 2, 2, 12301653);
		this.graphics.setColor(2192012);
		AnchoredGraphics.drawRoundRectAligned(0, this.currentPos - 40 - 2, contentWidth - 2, this.panelHeight + 40 + 6, 2, 2, 12301653);
		if (barImage != null) {
			AnchoredGraphics.drawImageAligned(barImage, 0, this.currentPos + this.panelHeight - 26 - 4, 12300288);
		}

		this.graphics.setColor(16711680);
		// The indicator colour changes only while the panel rests open in phase 4.
		if (this.phase == 4) {
			this.graphics.setColor(65280);
		}

		AnchoredGraphics.fillRectAligned(-ImageUtil.scaleXOf(46), this.currentPos + this.panelHeight + 6 + 1 - 4, ImageUtil.scaleXOf(6), 1, 12301653);
		AnchoredGraphics.fillRectAligned(ImageUtil.scaleXOf(48), this.currentPos + this.panelHeight + 6 + 1 - 4, ImageUtil.scaleXOf(6), 1, 12301653);
		AnchoredGraphics.drawImageAligned(arrowImages[0], -ImageUtil.scaleXOf(46), this.currentPos + this.panelHeight + 6 + 1 - 4 - (arrowImages[0].getHeight() >> 1), 12300288);
		AnchoredGraphics.drawImageAligned(arrowImages[4], ImageUtil.scaleXOf(46), this.currentPos + this.panelHeight + 6 + 1 - 4 - (arrowImages[4].getHeight() >> 1), 12300288);
		// Animation states: 1-3 open the panel, 4 shows it, 5-7 close it, 8 releases the listener
		switch(this.phase) {
			case 0:
			default:
				break;
			case 1:
				// bounce is 2 at t = 0 and the int cast drops it to 0 once t passes 0.5; only then
				// does the image rise by slideOffset toward its height plus 5.
				this.bounce = (int)((1.0F - t) * 2.0F + t * 0.0F);
				currentImage = alertImage;
				if (this.bounce <= 0) {
					this.bounce = 0;
					int height = currentImage.getHeight() + 5;
					this.slideOffset = (int)((1.0F - t) * 0.0F + t * height);
					// That height is reached only at t = 1, 150 ms into the phase; phase 2 then
					// starts from minPos.
					if (this.slideOffset >= currentImage.getHeight() + 5) {
						this.resetPhaseTime();
						this.phase = 2;
						this.bounce = 10;
						this.slideDistance = this.maxPos - this.minPos + this.bounce;
					}
				}
				break;
			case 2:
				// Each frame scales the remaining distance by 1 - t, so it collapses fast and is 0
				// once t reaches 1.
				this.slideDistance = (int)((1.0F - t) * (float)this.slideDistance + t * 0.0F);
				if (this.bounce != 0) {
					this.bounce = (int)((1.0F - t) * 10 + t * 0.0F);
				} else {
					this.resetPhaseTime();
					this.phase = 3;
					this.slideDistance = this.panelHeight;
				}
				break;
			case 3:
				int index = 1;
				switch(PagedMenu.layout) {
					case 0:
						for(Widget child = super.firstChild; child != null; child = child.next) {
							if (child.isEnabled()) {
								// Child n (counting from 1) sits n - 1 child heights below the
								// panel top plus slideDistance * n, so lower children start
								// further away and all converge as slideDistance shrinks.
								int y = this.viewHeight - this.baseY + (index - 1) * child.getHeight() - this.panelHeight + 4;
								child.setX((this.posX - (child.getWidth() >> 1) + (panelWidth >> 1)));
								child.setY(y + this.slideDistance * index);
								child.tick();
								++index;
							}
						}
					// Layout 0 falls through after placing the children, so both layouts share
					// this countdown; phase 4 starts once the stagger reaches 0, without a timer
					// reset.
					default:
						if (this.slideDistance == 0) {
							this.phase = 4;
						} else {
							this.slideDistance = (int)((1.0F - t) * (float)this.slideDistance);
						}
						break;
				}

				break;
			case 4:
				Widget child = super.firstChild;

				while(true) {
					if (child != null) {
						if (!child.isEnabled()) {
							child = child.next;
							continue;
						}

						// Only a focused Control gets a highlight, drawn behind it before the
						// child ticks: the highlight image when present, else a filled rounded
						// rect.
						if (child instanceof Control && ((Control)child).focused) {
							int y;
							switch(PagedMenu.layout) {
								case 0:
									y = child.getY() + 2;
									break;
								default:
									y = child.getX() + 2;
							}

							if (highlightImage != null) {
								AnchoredGraphics.drawImageAligned(highlightImage, 0, y - 1, 7827456);
							} else {
								this.graphics.setColor(1044735);
								AnchoredGraphics.fillRoundRectAligned(0, y, contentWidth - 2, child.getHeight(), 3, 3, 7828821);
							}
						}

						child.tick();
						child = child.next;
						continue;
					}
					break;
				}
				break;
			case 5:
				index = 1;
				switch(PagedMenu.layout) {
					case 0:
						// Same placement as phase 3, but here slideDistance grows and pushes the
						// children out.
						for(child = super.firstChild; child != null; child = child.next) {
							if (child.isEnabled()) {
								int y = this.viewHeight - this.baseY + (index - 1) * child.getHeight() - this.panelHeight + 4;
								child.setX((this.posX - (child.getWidth() >> 1) + (panelWidth >> 1)));
								child.setY(y + this.slideDistance * index);
								child.tick();
								++index;
							}
						}
					default:
						if (this.slideDistance >= this.panelHeight) {
							this.phase = 6;
							this.bounce = 0;
							this.slideDistance = this.maxPos - this.minPos;
							this.resetPhaseTime();
						} else {
							// Growth is (int)(10 t d) + 1, so each frame adds at least 1; with d =
							// 2 and t = 0.1 the next value is 3.
							this.slideDistance = (int)(10.0F * t * (float)this.slideDistance) + 1;
						}
						break;
				}

				break;
			case 6:
				// Two steps: first bounce rises to 5 over one window while the distance is still
				// the full span, then the timer restarts and distance and bounce decay, moving the
				// panel from maxPos down to minPos.
				if (this.bounce < 5 && this.slideDistance == this.maxPos - this.minPos) {
					this.bounce = (int)(t * 5.0F);
					if (this.bounce >= 5 || this.slideDistance != this.maxPos - this.minPos) {
						this.resetPhaseTime();
					}
				} else {
					this.slideDistance = (int)((1.0F - t) * (float)this.slideDistance);
					if (this.bounce != 0) {
						this.bounce = (int)((1.0F - t) * 5.0F);
					}
				}

				// Phase 7 starts only once both are 0, so the panel sits exactly at minPos.
				if (this.slideDistance == 0 && this.bounce == 0) {
					this.phase = 7;
					this.bounce = 2;
					this.resetPhaseTime();
				}
				break;
			case 7:
				// The image sinks from its height plus 5 back to 0, then bounce counts down from 2
				// before the active image returns and phase 8 begins.
				this.slideOffset = (int)((1.0F - t) * (float)(currentImage.getHeight() + 5) + t * 0.0F);
				if (this.slideOffset <= 0) {
					this.slideOffset = 0;
					this.bounce = (int)((1.0F - t) * 2.0F);
					if (this.bounce <= 0) {
						currentImage = activeImage;
						this.phase = 8;
						this.slideDistance = 2;
						this.resetPhaseTime();
					}
				}

				break;
			case 8:
				// A last short countdown from 2; at 0 the focus manager locked in enter is
				// unlocked.
				if (this.slideDistance <= 0) {
					this.phase = 8;
					this.listener.unlock();
				} else {
					this.slideDistance = (int)((1.0F - t) * 2.0F);
				}
		}

		// The moving image is drawn only in phases 1, 7 and 8, raised above the bar by
		// slideOffset.
		if (currentImage != null && (this.phase == 1 || this.phase == 7 || this.phase == 8)) {
			AnchoredGraphics.drawImageAligned(currentImage, 0, this.currentPos + this.panelHeight - 4 - this.slideOffset - 2, 12300288);
		}

		// Overlay and cells are drawn last, so they sit on top of the panel and its children.
		if (overlayImage != null) {
			AnchoredGraphics.drawImageAligned(overlayImage, 0, 0, 12300288);
		}

		if (this.cells[0] != null) {
			this.cells[0].tick();
		}

		if (this.cells[1] != null) {
			this.cells[1].tick();
		}

	}

	public final int getHeight() {
		return this.panelHeight;
	}

	public final int getWidth() {
		// Width given at construction; enter does not change it.
		return this.initialWidth;
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	public final void setX(int x) {
		this.posX = x;
	}

	public final void setY(int y) {
		this.posY = y;
	}

	public final boolean isEnabled() {
		return true;
	}

	public final void exit(FocusManager focus) {
		for(Widget child = super.firstChild; child != null; child = child.next) {
			if (child.isEnabled()) {
				child.exit(focus);
			}
		}

		// Phase 5 grows slideDistance from this small seed up to panelHeight; the timer restarts
		// so t begins at 0.
		this.slideDistance = 2;
		this.phase = 5;
		this.resetPhaseTime();
	}

	public final void enter(FocusManager listener) {
		this.listener = listener;
		if (barImage != null)
			panelWidth = barImage.getWidth();
		contentWidth = panelWidth - ImageUtil.scaleXOf(10);

		switch(PagedMenu.layout) {
			case 0:
				this.startX = this.viewWidth - panelWidth >> 1;
		}

		this.panelHeight = 0;

		// Only enabled children count, each entered before its height is read; three 20 px
		// children give panelHeight 65 after the extra 5, so with baseY 300 minPos is 235 and
		// maxPos 300.
		for(Widget child = super.firstChild; child != null; child = child.next) {
			if (child.isEnabled()) {
				child.enter(listener);
				this.panelHeight += child.getHeight();
			}
		}

		this.panelHeight += 5;
		this.minPos = this.baseY - this.panelHeight;
		this.maxPos = this.baseY;
		this.slideDistance = this.panelHeight - this.baseY;
		this.bounce = 2;
		this.slideOffset = 0;
		currentImage = activeImage;
		this.phase = 1;
		this.refreshPosition();
		// The manager is locked here and unlocked only in phase 8.
		this.listener.lock();
		this.phaseStartTime = System.currentTimeMillis();
		// Unless a construction just came before, one frame is drawn at once.
		if (!firstLayout) {
			this.tick();
		}

		firstLayout = false;
	}

	static {
		// Unscaled start value; constructors and enter recompute it with the scaled margin.
		contentWidth = panelWidth - 10;
	}
}
