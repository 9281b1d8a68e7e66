/*
 * Simulates one racer, player or AI, on LevelLoader.track. Its lateral offset, hover height and
 * progress along the track are kept in track-local terms and turned into world position, shadow
 * and axes through 3x4 fixed-point frames, where 4096 stands for 1.0, built after each track seek.
 * start places the ship and allocates its state. update runs each frame: it sets gravity from the
 * frame time, ticks weapon cooldown and boost, calls updatePhysics, then applies rocket and laser
 * hits to the ships the weapons report. updatePhysics turns the heading, moves along and across
 * the track, resolves edge hits, steers AI ships and handles the wreck countdown. setBoost starts
 * or extends boosts, and release drops references and frees the shared explosion model.
 */
package unnamed;

import java.util.Random;

public class Ship {
	public BoostTrail trail;
	public short rank;
	public String label;
	public byte level;
	public float maxSpeed;
	public int maxLife;
	public float accelRate;
	public float speed;
	/**
	 * Track position as a fraction of the total track length; whole numbers count completed
	 * lengths.
	 */
	public float progress;
	public float prevProgress;
	public Vector3D position;
	public Vector3D shadowPos;
	public float spin; //rotation
	public boolean grounded;
	public float steering;
	public float bounce;
	public int roll;
	public int tickStep;
	public FixedTransform rotation;
	public Vector3D forward;
	public Vector3D up;
	public Vector3D right;
	public Vector3D trackForward;
	private boolean isAi;
	public int xPos;
	public int prevXPos;
	public int lastXPos;
	private Random random;
	public float timeScale;
	public int segmentIndex;
	public boolean exploding;
	public boolean hasRockets;
	public boolean hasMines;
	public boolean hasLasers;
	public boolean hasBoost;
	public int weaponAmmo;
	public boolean aggressive;
	public boolean collided;
	public int laserDelay;
	public int mineDelay;
	public int wreckTimer;
	public int lives;
	public int cooldown;
	private float savedSpeed;
	public Hitbox hitbox;
	public Vector3D nextPosition;
	public Vector3D direction;
	private static Vector3D tmpVecA;
	private static Vector3D tmpVecB;
	private static Vector3D tmpVecC;
	public float baseMaxSpeed;
	private int height;
	private int prevHeight;
	/**
	 * Static, so one value is shared by all ships, and update rewrites it every frame from that
	 * frame's time.
	 */
	private static float gravity = 0.015F;
	public Vector3D movementVec;
	public Vector3D velocityVec;
	public Vector3D acceleration;
	public boolean boosting;
	public boolean boostFull;
	public long boostTimeLeft;
	public long boostTimer;
	public boolean remoteBoosting;
	public RocketWeapon rockets;
	public LaserBank lasers;
	public GameObject explosion;
	public boolean wreckPending;
	private boolean needsInit;

	/**
	 * Static 12-int frame buffer, stored as three rows of side, up, forward and translation,
	 * reused by every ship; start allocates it when missing.
	 */
	private static int[] matrixData;

	public Ship() {
		new Vector3D();
		maxSpeed = 5.0F;
		maxLife = 100;
		// With the default maxSpeed of 5 this gives 0.25.
		accelRate = maxSpeed / 20.0F;
		steering = 2.0F;
		bounce = 2.0F;
	}

	public final void start(boolean isAi, int startDistance, int startX, int extra1, int extra2, int riderIndex) {
		if (matrixData == null) {
			matrixData = new int[12];
		}
		grounded = false;
		lives = maxLife;
		wreckTimer = 0;
		rockets = new RocketWeapon(LevelLoader.track, -16711936);
		lasers = new LaserBank(LevelLoader.track, 16711680);
		TextureModelCache.registerTexture("explo");
		TextureModelCache.registerModel("explo");
		explosion = TextureModelCache.acquireModelByName("explo");
		explosion.attach(TextureModelCache.getTextureByName("explo"));
		explosion.stopAnimation();
		if (tmpVecC == null) {
			tmpVecC = new Vector3D();
		}
		needsInit = true;
		exploding = false;
		// Without a track, start returns here, leaving the frame vectors and hitbox unallocated.
		if (LevelLoader.track == null) {
			return;
		}
		boosting = false;
		remoteBoosting = false;
		boostFull = false;
		wreckPending = false;
		forward = new Vector3D();
		trackForward = new Vector3D();
		rotation = new FixedTransform();
		up = new Vector3D();
		forward = new Vector3D();
		right = new Vector3D();
		position = new Vector3D();
		shadowPos = new Vector3D();
		random = new Random();
		this.isAi = isAi;
		this.xPos = startX;
		lastXPos = this.xPos;
		this.timeScale = 1.0F;
		segmentIndex = 0;
		movementVec = new Vector3D();
		velocityVec = new Vector3D();
		acceleration = new Vector3D();
		new Vector3D();
		hasMines = false;
		hasRockets = false;
		hasLasers = false;
		hasBoost = false;
		weaponAmmo = 0;
		aggressive = false;
		collided = false;
		// Start distance is converted into a fraction of the track length.
		progress = startDistance / LevelLoader.track.getTotalLength();
		speed = 0.0F;
		spin = 0.0F;
		tickStep = 0;
		roll = 0;
		// The seek fills the track's main* frame fields that the next lines read.
		LevelLoader.track.seek(progress, 31);
		trackForward.x = LevelLoader.track.mainForward.x;
		trackForward.y = LevelLoader.track.mainForward.y;
		trackForward.z = LevelLoader.track.mainForward.z;
		position.x = LevelLoader.track.mainPos.x + (LevelLoader.track.mainUp.x * LevelLoader.track.mainSurfaceHeight >> 12);
		position.y = LevelLoader.track.mainPos.y + (LevelLoader.track.mainUp.y * LevelLoader.track.mainSurfaceHeight >> 12);
		position.z = LevelLoader.track.mainPos.z + (LevelLoader.track.mainUp.z * LevelLoader.track.mainSurfaceHeight >> 12);
		// The position is replaced by track-local coordinates: x is startX clamped to plus or
		// minus mainScale/2, y is hover height 75 and z is 0. For example, mainScale 400 and
		// startX 250 give x 200.
		position.x = this.xPos;
		if (this.xPos > LevelLoader.track.mainScale >> 1) {
			position.x = LevelLoader.track.mainScale >> 1;
		}
		if (this.xPos < -(LevelLoader.track.mainScale >> 1)) {
			position.x = -(LevelLoader.track.mainScale >> 1);
		}
		position.y = 75;
		position.z = 0;
		// Local-to-world frame from the track's side, up and forward axes plus its origin. After
		// transformPoint, y and z are negated.
		matrixData[0] = -LevelLoader.track.mainSide.x;
		matrixData[1] = LevelLoader.track.mainUp.x;
		matrixData[2] = LevelLoader.track.mainForward.x;
		matrixData[3] = LevelLoader.track.mainPos.x;
		matrixData[4] = -LevelLoader.track.mainSide.y;
		matrixData[5] = LevelLoader.track.mainUp.y;
		matrixData[6] = LevelLoader.track.mainForward.y;
		matrixData[7] = LevelLoader.track.mainPos.y;
		matrixData[8] = LevelLoader.track.mainSide.z;
		matrixData[9] = LevelLoader.track.mainUp.z;
		matrixData[10] = LevelLoader.track.mainForward.z;
		matrixData[11] = LevelLoader.track.mainPos.z;
		rotation.setFromIntArray(matrixData);
		shadowPos.set(position);
		// The shadow uses the same lateral position at height 25.
		shadowPos.y = 25;
		position = rotation.transformPoint(position);
		position.y = -position.y;
		position.z = -position.z;
		shadowPos = rotation.transformPoint(shadowPos);
		shadowPos.y = -shadowPos.y;
		shadowPos.z = -shadowPos.z;
		forward.set(trackForward);
		right.set(LevelLoader.track.mainSide);
		up.set(LevelLoader.track.mainUp);
		hitbox = new Hitbox(riderIndex);
		hitbox.setFrameAt(position.x, position.y, position.z, forward);
		nextPosition = new Vector3D();
		direction = new Vector3D();
		if (tmpVecA == null) {
			tmpVecA = new Vector3D();
		}
		if (tmpVecB == null) {
			tmpVecB = new Vector3D();
		}
		tmpVecC = new Vector3D();
		height = 75;
		prevHeight = 75;
	}

	public final Vector3D toWorld(Vector3D vector) {
		vector.set(position.x, position.y, position.z);
		return vector;
	}

	public final float getFraction() {
		// Uses floor, so a negative progress still yields a value in [0, 1). For example, -0.25
		// gives 0.75, while getRemainder's % keeps the sign and gives -0.25.
		return progress - (float) Math.floor(progress);
	}

	public final float getPrevFraction() {
		return prevProgress - (float) Math.floor(prevProgress);
	}

	public final float getRemainder() {
		return progress % 1.0F;
	}

	public final boolean isActive() {
		return true;
	}


	public void release() {
		forward = null;
		trackForward = null;
		rotation = null;
		up = null;
		right = null;
		position = null;
		shadowPos = null;
		random = null;
		movementVec = null;
		velocityVec = null;
		acceleration = null;
		hitbox = null;
		nextPosition = null;
		direction = null;
		// These statics are shared by all ships, so releasing one ship clears them for every ship;
		// start reallocates matrixData, tmpVecA and tmpVecB.
		tmpVecA = null;
		tmpVecC = null;
		label = null;
		tmpVecB = null;
		matrixData = null;
		if (rockets != null) {
			rockets.clear();
		}
		rockets = null;
		lasers = null;
		if (explosion != null) {
			TextureModelCache.releaseModel("explo");
		}
		explosion = null;
		if (trail != null) {
			trail.dispose();
		}
		trail = null;
	}

	public void update(long delta) {
		// Shorter frames get stronger gravity: under 40 ms it is 0.029, over 80 ms it is 0.0065,
		// otherwise 0.015.
		if (delta < 40L) {
			gravity = 0.029F;
		} else if (delta > 80L) {
			gravity = 0.0065F;
		} else {
			gravity = 0.015F;
		}
		// With ammo, cooldown builds by the frame time up to 2000. Without ammo, it is cut to 500
		// and then drains to 0.
		if (this.weaponAmmo > 0) {
			this.cooldown = (int) (this.cooldown + delta);
			if (this.cooldown > 2000) {
				this.cooldown = 2000;
			}
		} else {
			if (this.cooldown > 500) {
				this.cooldown = 500;
			}
			this.cooldown = (int) (this.cooldown - delta);
			if (this.cooldown < 0) {
				this.cooldown = 0;
			}
		}
		prevProgress = progress;
		prevXPos = xPos;
		if (boosting) {
			if (boostFull) {
				// Full boost adds 8 * accelRate * delta / 250 per frame, capped at twice maxSpeed.
				// For example, accelRate 0.25 and delta 50 add 0.4.
				speed += 8.0F * accelRate * delta / 250.0F;
				if (speed > maxSpeed * 2.0F) {
					speed = maxSpeed * 2.0F;
				}
			} else {
				// Ordinary boost gains half as fast and is capped at 1.2 times maxSpeed for the
				// player or 1.1 times for AI ships.
				speed += 4.0F * accelRate * delta / 250.0F;
				if (!isAi) {
					if (speed > maxSpeed * 1.2F) {
						speed = maxSpeed * 1.2F;
					}
				} else {
					if (speed > maxSpeed * 1.1F) {
						speed = maxSpeed * 1.1F;
					}
				}
			}
			boostTimeLeft -= delta;
			boostTimer -= delta;
			// boostTimer ends only the full phase; boostTimeLeft ends the boost itself.
			if (boostTimer <= 0L) {
				boostFull = false;
				boostTimer = 0L;
			}
			if (boostTimeLeft <= 0L) {
				boosting = false;
				boostFull = false;
				boostTimeLeft = 0L;
			}
		} else {
			// Outside a boost, speed is clamped straight back into [0, maxSpeed].
			if (speed > maxSpeed) {
				speed = maxSpeed;
			}
			if (speed < 0.0F) {
				speed = 0.0F;
			}
		}
		updatePhysics(delta);
		if (rockets != null) {
			rockets.advance(delta);
			// Each non-null item is taken as a ship hit this frame: a rocket costs it 40 lives and
			// a quarter of its speed.
			for (int i = 0; i < rockets.capacity; i++) {
				Ship ship = rockets.getItem(i);
				if (ship != null) {
					ship.exploding = true;
					ship.lives -= 40;
					ship.speed *= 0.75F;
				}
			}
		}
		if (lasers != null) {
			lasers.advance(delta);
			for (int i = 0; i < lasers.capacity; i++) {
				Ship ship = lasers.getItem(i);
				if (ship != null) {
					ship.exploding = true;
					// A laser hit costs 6 lives and 5% of speed.
					ship.lives -= 6;
					ship.speed *= 0.95F;
				}
			}
		}
		if (boosting) {
			if (trail != null) {
				trail.moveWithVelocity(position, right.x, right.y, right.z);
			}
		}
	}

	private void updatePhysics(long delta) {
		// Turn angle for this frame is spin * delta / 2, fed to MathUtil's fixed-point sine and
		// cosine.
		this.tickStep = (int) (this.spin * (int) delta / 2.0F);
		int sin = MathUtil.sin(this.tickStep);
		int cos = MathUtil.cos(this.tickStep);
		// Copies of the old axes are taken so that both rotated axes are computed from
		// pre-rotation values.
		this.movementVec.set(this.right);
		this.velocityVec.set(this.up);
		this.acceleration.set(this.forward);
		this.right.x = (this.movementVec.x * cos >> 12) + (this.acceleration.x * -sin >> 12);
		this.right.y = (this.movementVec.y * cos >> 12) + (this.acceleration.y * -sin >> 12);
		this.right.z = (this.movementVec.z * cos >> 12) + (this.acceleration.z * -sin >> 12);
		this.forward.x = (this.movementVec.x * sin >> 12) + (this.acceleration.x * cos >> 12);
		this.forward.y = (this.movementVec.y * sin >> 12) + (this.acceleration.y * cos >> 12);
		this.forward.z = (this.movementVec.z * sin >> 12) + (this.acceleration.z * cos >> 12);
		// Airborne roll moves toward zero by delta each call.
		if (this.roll > 0 && !this.grounded) {
			this.roll = (int) (this.roll - delta);
		} else if (this.roll < -delta && !this.grounded) {
			this.roll = (int) (this.roll + delta);
		}
		if (this.spin < 0.0F) {
			this.spin += (float) delta / 500.0F;
			if (this.spin > 0.0F) {
				this.spin = 0.0F;
			}
		} else {
			this.spin -= (float) delta / 500.0F;
			if (this.spin < 0.0F) {
				this.spin = 0.0F;
			}
		}
		// Spin is cleared here; only the edge bounce and AI steering below set it again, and that
		// value turns the heading at the start of the next call.
		this.spin = 0.0F;
		this.grounded = false;
		// In practice the block runs for AI ships every call, and for the player when moving, on
		// the first call after start, or while wrecking.
		if (((this.speed > 0.0F) && (!this.isAi)) || (this.needsInit) || (this.isAi) || (this.wreckTimer > 0)) {
			this.needsInit = false;
			// Cosine between heading and track direction, with 4096 scaled to 1.0. Progress grows
			// by speed * delta projected onto the track, so a ship moving across the track
			// advances little.
			float forwardDot = this.trackForward.x / 4096.0F * this.forward.x / 4096.0F + this.trackForward.y / 4096.0F * this.forward.y / 4096.0F + this.trackForward.z / 4096.0F * this.forward.z / 4096.0F;
			this.progress += forwardDot * this.speed * delta / LevelLoader.track.getTotalLength();
			LevelLoader.track.seek(this.progress, 31);
			this.segmentIndex = LevelLoader.track.currentSpan;
			this.trackForward.set(LevelLoader.track.mainForward);
			// World-to-local frame: its rows are the track axes, with translation minus the
			// origin's dot product with each axis. It brings the world position back into local
			// coordinates.
			this.matrixData[0] = LevelLoader.track.mainSide.x;
			this.matrixData[1] = LevelLoader.track.mainSide.y;
			this.matrixData[2] = LevelLoader.track.mainSide.z;
			this.matrixData[3] = (-(LevelLoader.track.mainPos.x * this.matrixData[0] >> 12) - (LevelLoader.track.mainPos.y * this.matrixData[1] >> 12) - (LevelLoader.track.mainPos.z * this.matrixData[2] >> 12));
			this.matrixData[4] = LevelLoader.track.mainUp.x;
			this.matrixData[5] = LevelLoader.track.mainUp.y;
			this.matrixData[6] = LevelLoader.track.mainUp.z;
			this.matrixData[7] = (-(LevelLoader.track.mainPos.x * this.matrixData[4] >> 12) - (LevelLoader.track.mainPos.y * this.matrixData[5] >> 12) - (LevelLoader.track.mainPos.z * this.matrixData[6] >> 12));
			this.matrixData[8] = LevelLoader.track.mainForward.x;
			this.matrixData[9] = LevelLoader.track.mainForward.y;
			this.matrixData[10] = LevelLoader.track.mainForward.z;
			this.matrixData[11] = (-(LevelLoader.track.mainPos.x * this.matrixData[8] >> 12) - (LevelLoader.track.mainPos.y * this.matrixData[9] >> 12) - (LevelLoader.track.mainPos.z * this.matrixData[10] >> 12));
			this.rotation.setFromIntArray(this.matrixData);
			this.position = this.rotation.transformPoint(this.position);
			this.position.y = -this.position.y;
			this.position.z = -this.position.z;
			// Heading is expressed in local coordinates using the same rows.
			this.direction.x = ((this.matrixData[0] * this.forward.x >> 12) + (this.matrixData[1] * this.forward.y >> 12) + (this.matrixData[2] * this.forward.z >> 12));
			this.direction.y = ((this.matrixData[4] * this.forward.x >> 12) + (this.matrixData[5] * this.forward.y >> 12) + (this.matrixData[6] * this.forward.z >> 12));
			this.direction.z = ((this.matrixData[8] * this.forward.x >> 12) + (this.matrixData[9] * this.forward.y >> 12) + (this.matrixData[10] * this.forward.z >> 12));
			// Tentative move: for example, speed 5 and delta 50 move 250 units along direction.
			long scaled = (long) (delta * this.speed);
			this.nextPosition.x = (int) (this.position.x + (this.direction.x * scaled >> 12));
			this.nextPosition.y = (int) (this.position.y + (this.direction.y * scaled >> 12));
			this.nextPosition.z = (int) (this.position.z + (this.direction.z * scaled >> 12));
			this.hitbox.setFrame(this.nextPosition, this.direction, this.isAi);
			int hitResult = 0;
			// A non-zero result means the hitbox crossed a track edge, and its sign picks the
			// edge. Negative clamps x just inside +mainScale/2, positive just inside -mainScale/2.
			// The hit costs one life, sets a spin away from the edge based on heading, and cuts
			// speed by 4 * accelRate * delta / 250.
			if ((hitResult = this.hitbox.pushDirection(LevelLoader.track.mainScale >> 1)) != 0) {
				this.lives -= 1;
				this.exploding = (!this.isAi);
				if (hitResult < 0) {
					this.nextPosition.x = ((LevelLoader.track.mainScale >> 1) + hitResult - 1);
					if (this.direction.z > 0) {
						this.spin = this.bounce;
						this.tmpVecB.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
					} else {
						this.spin = (-this.bounce);
						this.tmpVecB.set(LevelLoader.track.mainSide.x, LevelLoader.track.mainSide.y, LevelLoader.track.mainSide.z);
					}
				} else {
					this.nextPosition.x = (-(LevelLoader.track.mainScale >> 1) + hitResult + 1);
					if (this.direction.z > 0) {
						this.tmpVecB.set(LevelLoader.track.mainSide);
						this.spin = (-this.steering);
					} else {
						this.tmpVecB.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
						this.spin = this.steering;
					}
				}
				this.speed -= 4.0F * this.accelRate * delta / 250.0F;
			}
			if (this.isAi) {
				// The AI moves xPos 10 units per call toward lastXPos while the target is more
				// than 10 away and at least 120 in from the edge. Otherwise it picks a new target:
				// a random value in [0.15, 0.85] times mainScale/2, negated above 0.5. For
				// example, half width 200 and 0.6 give -120.
				if ((MathUtil.abs(this.lastXPos - this.xPos) > 10) && (MathUtil.abs(this.lastXPos) + 120 <= LevelLoader.track.mainScale >> 1)) {
					if (this.lastXPos > this.xPos) {
						this.xPos += 10;
					} else {
						this.xPos -= 10;
					}
				} else {
					float nextFloat;
					if ((nextFloat = this.random.nextFloat()) > 0.85D) {
						nextFloat = 0.85F;
					}
					if (nextFloat < 0.15D) {
						nextFloat = 0.15F;
					}
					this.lastXPos = ((int) (nextFloat * (LevelLoader.track.mainScale >> 1)));
					if (nextFloat > 0.5D) {
						this.lastXPos = (-this.lastXPos);
					}
				}
				this.nextPosition.x = this.xPos;
			}
			this.prevHeight = this.height;
			this.height = this.nextPosition.y;
			// Adds the height change since the last call divided by 22, then subtracts delta *
			// delta * gravity. For example, delta 50 at gravity 0.015 subtracts 37.5. The result
			// is floored at hover height 75, and z is reset because motion along the track lives
			// in progress.
			this.nextPosition.y += (int) ((this.nextPosition.y - this.prevHeight) / 22 - delta * delta * gravity);
			if (this.nextPosition.y < 75) {
				this.nextPosition.y = 75;
			}
			this.nextPosition.z = 0;
			// Running out of lives starts a 3000 ms wreck and remembers the speed to decay from.
			if (this.lives <= 0) {
				this.wreckPending = true;
				this.wreckTimer = 3000;
				this.savedSpeed = this.speed;
			}
			if (this.wreckTimer > 0) {
				this.wreckTimer = ((int) (this.wreckTimer - delta));
				// During a wreck, speed falls linearly to zero while lives refill toward maxLife,
				// never below 1, and height rises from 0 to 75. With 1500 ms left, that gives half
				// the saved speed, half of maxLife and height 37.
				this.speed = (this.wreckTimer / 3000.0F * this.savedSpeed);
				if (this.wreckTimer < 0) {
					this.wreckTimer = 0;
				}
				this.lives = ((int) ((3000 - this.wreckTimer) / 3000.0F * this.maxLife));
				if (this.lives <= 0) {
					this.lives = 1;
				}
				this.nextPosition.y = ((0 + 75 * (3000 - this.wreckTimer) / 3000));
			}
			if (!this.isAi) {
				this.xPos = this.nextPosition.x;
			}
			// Local-to-world frame again, because the progress changed above. It turns the new
			// local position and the shadow at height 25 into world coordinates.
			this.matrixData[0] = LevelLoader.track.mainSide.x;
			this.matrixData[1] = LevelLoader.track.mainUp.x;
			this.matrixData[2] = LevelLoader.track.mainForward.x;
			this.matrixData[3] = LevelLoader.track.mainPos.x;
			this.matrixData[4] = LevelLoader.track.mainSide.y;
			this.matrixData[5] = LevelLoader.track.mainUp.y;
			this.matrixData[6] = LevelLoader.track.mainForward.y;
			this.matrixData[7] = LevelLoader.track.mainPos.y;
			this.matrixData[8] = LevelLoader.track.mainSide.z;
			this.matrixData[9] = LevelLoader.track.mainUp.z;
			this.matrixData[10] = LevelLoader.track.mainForward.z;
			this.matrixData[11] = LevelLoader.track.mainPos.z;
			this.rotation.setFromIntArray(this.matrixData);
			this.position.set(this.nextPosition);
			this.shadowPos.set(this.position);
			this.shadowPos.y = 25;
			this.position = this.rotation.transformPoint(this.position);
			this.position.y = -this.position.y;
			this.position.z = -this.position.z;
			this.shadowPos = this.rotation.transformPoint(this.shadowPos);
			this.shadowPos.y = -this.shadowPos.y;
			this.shadowPos.z = -this.shadowPos.z;
			boolean reverseFlag = false;
			if (this.isAi) {
				// An AI ship steers toward the track using the sign of trackForward·right when
				// aligned above 100. Otherwise, unless it has collided, it snaps to the track axes
				// below.
				int dist = MathUtil.sqrt(this.forward.dot(this.trackForward));
				int dotSide = this.trackForward.dot(this.right);
				if ((dist > 100) && (!this.collided)) {
					if (dotSide < 0) {
						this.spin = (-this.steering);
					} else {
						this.spin = this.steering;
					}
				} else if (!this.collided) {
					reverseFlag = true;
				}
			}
			if (!this.isAi) {
				// The player's right and forward are rebuilt through cross products with the
				// track's up vector, keeping the heading perpendicular to it.
				this.up.set(LevelLoader.track.mainUp);
				this.right.set(this.up);
				this.right.crossAssign(this.forward);
				this.forward = this.right.cross(this.up, this.forward);
				this.right.normalize();
				this.forward.normalize();
			} else if (reverseFlag) {
				this.up.set(LevelLoader.track.mainUp);
				this.right.set(LevelLoader.track.mainSide);
				this.forward.set(LevelLoader.track.mainForward);
			} else {
				this.up.set(LevelLoader.track.mainUp);
				this.right.set(this.up);
				this.right = this.forward.cross(this.up, this.right);
				this.forward = this.up.cross(this.right, this.forward);
				this.right.normalize();
				this.forward.normalize();
			}
			if (this.isAi) {
				// The AI looks 1000 units ahead. This seek overwrites the track's main* fields, so
				// it has to follow every read of them for this ship. The ratio is near 1 on
				// straights and smaller in bends, and caps speed at (ratio - 0.03) times the
				// allowed maximum.
				float nextProgress = this.progress + 1000.0F / LevelLoader.track.getTotalLength();
				LevelLoader.track.seek(nextProgress, 2);
				this.tmpVecC.set(LevelLoader.track.mainForward);
				float ratio = this.trackForward.dot(this.tmpVecC) / 4080.0F;
				if (this.boosting) {
					if (this.speed > ratio * this.maxSpeed * 1.2F) {
						this.speed = ((ratio - 0.03F) * this.maxSpeed * 1.2F);
					}
				} else if (this.speed > ratio * this.maxSpeed) {
					this.speed = ((ratio - 0.03F) * this.maxSpeed);
				}
			}
			if (this.wreckPending) {
				this.wreckPending = false;
				// The explosion animation starts once per wreck, on the call that set
				// wreckPending.
				this.explosion.startAnimation((byte) 1);
			}
			this.hitbox.setFrameAt(this.position.x, this.position.y, this.position.z, this.forward);
		}
	}

	public void bumpLeft(long delta) {

	}

	public void bumpRight(long delta) {
	}

	public final void setBoost(boolean boost) {
		// An active full boost gains 3000 ms on both timers. An active ordinary boost gains 4000
		// ms and enters a 3000 ms full phase. Otherwise a new boost starts with 4000 ms when boost
		// is true, or 10000 ms when it is false.
		if ((boost) && (this.boostFull) && (this.boosting)) {
			this.boostTimer += 3000L;
			this.boostTimeLeft += 3000L;
		} else if ((boost) && (this.boosting)) {
			this.boostTimeLeft += 4000L;
			this.boostTimer = 3000L;
			this.boostFull = true;
		} else {
			if (boost) {
				this.boostTimeLeft = 4000L;
			} else {
				this.boostTimeLeft = 10000L;
			}
			this.boosting = true;
		}
		if (this.trail != null) {
			this.trail.snapTo(this.position);
		}
	}
}
