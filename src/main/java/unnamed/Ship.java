package unnamed;

import java.util.Random;

public class Ship {
	public RopeSimulation sound;
	public short burstCount;
	public String label;
	public byte level;
	public float maxSpeed;
	public int maxLife;
	public float turnRate;
	public float speed;
	public float progress;
	public float prevProgress;
	public Vector3D position;
	public Vector3D offset;
	public float spin; //rotation
	public boolean grounded;
	public float spinBoost;
	public float bounce;
	public int shake;
	public int tickStep;
	public FixedTransform rotation;
	public Vector3D forward;
	public Vector3D side;
	public Vector3D up;
	public Vector3D lateral;
	private boolean isPlayer;
	public int xPos;
	public int prevXPos;
	public int lastXPos;
	private Random random;
	public float timeScale;
	public int heading;
	public boolean exploding;
	public boolean wasHit;
	public boolean hasTarget;
	public boolean locked;
	public boolean reversed;
	public int stunTimer;
	public boolean dead;
	public boolean armed;
	public int frameCount;
	public int ammo;
	public int hitCount;
	public int lives;
	public int cooldown;
	private float savedSpeed;
	public Hitbox camera;
	public Vector3D nextPosition;
	public Vector3D direction;
	private static Vector3D tmpVecA;
	private static Vector3D tmpVecB;
	private static Vector3D tmpVecC;
	public float boostLimit;
	private int height;
	private int prevHeight;
	private static float gravity = 0.015F;
	public Vector3D movementVec;
	public Vector3D velocityVec;
	public Vector3D acceleration;
	public boolean boosting;
	public boolean boostFull;
	public long boostTimeLeft;
	public long boostTimer;
	public boolean crashed;
	public RocketWeapon sparks;
	public LaserBank smoke;
	public GameObject audio;
	public boolean justLaunched;
	private boolean needsInit;

	private static int[] matrixData;

	public Ship() {
		new Vector3D();
		maxSpeed = 5.0F;
		maxLife = 100;
		turnRate = maxSpeed / 20.0F;
		spinBoost = 2.0F;
		bounce = 2.0F;
	}

	public final void start(boolean isPlayer, int startDistance, int startX, int extra1, int extra2, int extra3) {
		if (matrixData == null) {
			matrixData = new int[12];
		}
		grounded = false;
		lives = maxLife;
		hitCount = 0;
		sparks = new RocketWeapon(LevelLoader.sceneBuilder, -16711936);
		smoke = new LaserBank(LevelLoader.sceneBuilder, 16711680);
		TextureModelCache.registerTexture("explo");
		TextureModelCache.registerModel("explo");
		audio = TextureModelCache.acquireModelByName("explo");
		audio.attach(TextureModelCache.getTextureByName("explo"));
		audio.onAttach();
		if (tmpVecC == null) {
			tmpVecC = new Vector3D();
		}
		needsInit = true;
		exploding = false;
		if (LevelLoader.sceneBuilder == null) {
			return;
		}
		boosting = false;
		crashed = false;
		boostFull = false;
		justLaunched = false;
		forward = new Vector3D();
		lateral = new Vector3D();
		rotation = new FixedTransform();
		side = new Vector3D();
		forward = new Vector3D();
		up = new Vector3D();
		position = new Vector3D();
		offset = new Vector3D();
		random = new Random();
		this.isPlayer = isPlayer;
		this.xPos = startX;
		lastXPos = this.xPos;
		this.timeScale = 1.0F;
		heading = 0;
		movementVec = new Vector3D();
		velocityVec = new Vector3D();
		acceleration = new Vector3D();
		new Vector3D();
		hasTarget = false;
		wasHit = false;
		locked = false;
		reversed = false;
		stunTimer = 0;
		dead = false;
		armed = false;
		progress = startDistance / LevelLoader.sceneBuilder.getTotalLength();
		speed = 0.0F;
		spin = 0.0F;
		tickStep = 0;
		shake = 0;
		LevelLoader.sceneBuilder.seek(progress, 31);
		lateral.x = LevelLoader.sceneBuilder.mainXaxis.x;
		lateral.y = LevelLoader.sceneBuilder.mainXaxis.y;
		lateral.z = LevelLoader.sceneBuilder.mainXaxis.z;
		position.x = LevelLoader.sceneBuilder.mainPos.x + (LevelLoader.sceneBuilder.mainZaxis.x * LevelLoader.sceneBuilder.mainTexScaleU >> 12);
		position.y = LevelLoader.sceneBuilder.mainPos.y + (LevelLoader.sceneBuilder.mainZaxis.y * LevelLoader.sceneBuilder.mainTexScaleU >> 12);
		position.z = LevelLoader.sceneBuilder.mainPos.z + (LevelLoader.sceneBuilder.mainZaxis.z * LevelLoader.sceneBuilder.mainTexScaleU >> 12);
		position.x = this.xPos;
		if (this.xPos > LevelLoader.sceneBuilder.mainScale >> 1) {
			position.x = LevelLoader.sceneBuilder.mainScale >> 1;
		}
		if (this.xPos < -(LevelLoader.sceneBuilder.mainScale >> 1)) {
			position.x = -(LevelLoader.sceneBuilder.mainScale >> 1);
		}
		position.y = 75;
		position.z = 0;
		matrixData[0] = -LevelLoader.sceneBuilder.mainNormals.x;
		matrixData[1] = LevelLoader.sceneBuilder.mainZaxis.x;
		matrixData[2] = LevelLoader.sceneBuilder.mainXaxis.x;
		matrixData[3] = LevelLoader.sceneBuilder.mainPos.x;
		matrixData[4] = -LevelLoader.sceneBuilder.mainNormals.y;
		matrixData[5] = LevelLoader.sceneBuilder.mainZaxis.y;
		matrixData[6] = LevelLoader.sceneBuilder.mainXaxis.y;
		matrixData[7] = LevelLoader.sceneBuilder.mainPos.y;
		matrixData[8] = LevelLoader.sceneBuilder.mainNormals.z;
		matrixData[9] = LevelLoader.sceneBuilder.mainZaxis.z;
		matrixData[10] = LevelLoader.sceneBuilder.mainXaxis.z;
		matrixData[11] = LevelLoader.sceneBuilder.mainPos.z;
		rotation.setFromIntArray(matrixData);
		offset.set(position);
		offset.y = 25;
		position = rotation.transformPoint(position);
		position.y = -position.y;
		position.z = -position.z;
		offset = rotation.transformPoint(offset);
		offset.y = -offset.y;
		offset.z = -offset.z;
		forward.set(lateral);
		up.set(LevelLoader.sceneBuilder.mainNormals);
		side.set(LevelLoader.sceneBuilder.mainZaxis);
		camera = new Hitbox(extra3);
		camera.setFrameAt(position.x, position.y, position.z, forward);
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
		lateral = null;
		rotation = null;
		side = null;
		up = null;
		position = null;
		offset = null;
		random = null;
		movementVec = null;
		velocityVec = null;
		acceleration = null;
		camera = null;
		nextPosition = null;
		direction = null;
		tmpVecA = null;
		tmpVecC = null;
		label = null;
		tmpVecB = null;
		matrixData = null;
		if (sparks != null) {
			sparks.clear();
		}
		sparks = null;
		smoke = null;
		if (audio != null) {
			TextureModelCache.releaseModel("explo");
		}
		audio = null;
		if (sound != null) {
			sound.dispose();
		}
		sound = null;
	}

	public void update(long delta) {
		if (delta < 40L) {
			gravity = 0.029F;
		} else if (delta > 80L) {
			gravity = 0.0065F;
		} else {
			gravity = 0.015F;
		}
		if (this.stunTimer > 0) {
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
				speed += 8.0F * turnRate * delta / 250.0F;
				if (speed > maxSpeed * 2.0F) {
					speed = maxSpeed * 2.0F;
				}
			} else {
				speed += 4.0F * turnRate * delta / 250.0F;
				if (!isPlayer) {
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
			if (speed > maxSpeed) {
				speed = maxSpeed;
			}
			if (speed < 0.0F) {
				speed = 0.0F;
			}
		}
		updatePhysics(delta);
		if (sparks != null) {
			sparks.advance(delta);
			for (int i = 0; i < sparks.capacity; i++) {
				Ship ship = sparks.getItem(i);
				if (ship != null) {
					ship.exploding = true;
					ship.lives -= 40;
					ship.speed *= 0.75F;
				}
			}
		}
		if (smoke != null) {
			smoke.advance(delta);
			for (int i = 0; i < smoke.capacity; i++) {
				Ship ship = smoke.getItem(i);
				if (ship != null) {
					ship.exploding = true;
					ship.lives -= 6;
					ship.speed *= 0.95F;
				}
			}
		}
		if (boosting) {
			if (sound != null) {
				sound.moveWithVelocity(position, up.x, up.y, up.z);
			}
		}
	}

	private void updatePhysics(long delta) {
		this.tickStep = (int) (this.spin * (int) delta / 2.0F);
		int sin = MathUtil.sin(this.tickStep);
		int cos = MathUtil.cos(this.tickStep);
		this.movementVec.set(this.up);
		this.velocityVec.set(this.side);
		this.acceleration.set(this.forward);
		this.up.x = (this.movementVec.x * cos >> 12) + (this.acceleration.x * -sin >> 12);
		this.up.y = (this.movementVec.y * cos >> 12) + (this.acceleration.y * -sin >> 12);
		this.up.z = (this.movementVec.z * cos >> 12) + (this.acceleration.z * -sin >> 12);
		this.forward.x = (this.movementVec.x * sin >> 12) + (this.acceleration.x * cos >> 12);
		this.forward.y = (this.movementVec.y * sin >> 12) + (this.acceleration.y * cos >> 12);
		this.forward.z = (this.movementVec.z * sin >> 12) + (this.acceleration.z * cos >> 12);
		if (this.shake > 0 && !this.grounded) {
			this.shake = (int) (this.shake - delta);
		} else if (this.shake < -delta && !this.grounded) {
			this.shake = (int) (this.shake + delta);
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
		this.spin = 0.0F;
		this.grounded = false;
		if (((this.speed > 0.0F) && (!this.isPlayer)) || (this.needsInit) || (this.isPlayer) || (this.hitCount > 0)) {
			this.needsInit = false;
			float forwardDot = this.lateral.x / 4096.0F * this.forward.x / 4096.0F + this.lateral.y / 4096.0F * this.forward.y / 4096.0F + this.lateral.z / 4096.0F * this.forward.z / 4096.0F;
			this.progress += forwardDot * this.speed * delta / LevelLoader.sceneBuilder.getTotalLength();
			LevelLoader.sceneBuilder.seek(this.progress, 31);
			this.heading = LevelLoader.sceneBuilder.currentSpan;
			this.lateral.set(LevelLoader.sceneBuilder.mainXaxis);
			this.matrixData[0] = LevelLoader.sceneBuilder.mainNormals.x;
			this.matrixData[1] = LevelLoader.sceneBuilder.mainNormals.y;
			this.matrixData[2] = LevelLoader.sceneBuilder.mainNormals.z;
			this.matrixData[3] = (-(LevelLoader.sceneBuilder.mainPos.x * this.matrixData[0] >> 12) - (LevelLoader.sceneBuilder.mainPos.y * this.matrixData[1] >> 12) - (LevelLoader.sceneBuilder.mainPos.z * this.matrixData[2] >> 12));
			this.matrixData[4] = LevelLoader.sceneBuilder.mainZaxis.x;
			this.matrixData[5] = LevelLoader.sceneBuilder.mainZaxis.y;
			this.matrixData[6] = LevelLoader.sceneBuilder.mainZaxis.z;
			this.matrixData[7] = (-(LevelLoader.sceneBuilder.mainPos.x * this.matrixData[4] >> 12) - (LevelLoader.sceneBuilder.mainPos.y * this.matrixData[5] >> 12) - (LevelLoader.sceneBuilder.mainPos.z * this.matrixData[6] >> 12));
			this.matrixData[8] = LevelLoader.sceneBuilder.mainXaxis.x;
			this.matrixData[9] = LevelLoader.sceneBuilder.mainXaxis.y;
			this.matrixData[10] = LevelLoader.sceneBuilder.mainXaxis.z;
			this.matrixData[11] = (-(LevelLoader.sceneBuilder.mainPos.x * this.matrixData[8] >> 12) - (LevelLoader.sceneBuilder.mainPos.y * this.matrixData[9] >> 12) - (LevelLoader.sceneBuilder.mainPos.z * this.matrixData[10] >> 12));
			this.rotation.setFromIntArray(this.matrixData);
			this.position = this.rotation.transformPoint(this.position);
			this.position.y = -this.position.y;
			this.position.z = -this.position.z;
			this.direction.x = ((this.matrixData[0] * this.forward.x >> 12) + (this.matrixData[1] * this.forward.y >> 12) + (this.matrixData[2] * this.forward.z >> 12));
			this.direction.y = ((this.matrixData[4] * this.forward.x >> 12) + (this.matrixData[5] * this.forward.y >> 12) + (this.matrixData[6] * this.forward.z >> 12));
			this.direction.z = ((this.matrixData[8] * this.forward.x >> 12) + (this.matrixData[9] * this.forward.y >> 12) + (this.matrixData[10] * this.forward.z >> 12));
			long scaled = (long) (delta * this.speed);
			this.nextPosition.x = (int) (this.position.x + (this.direction.x * scaled >> 12));
			this.nextPosition.y = (int) (this.position.y + (this.direction.y * scaled >> 12));
			this.nextPosition.z = (int) (this.position.z + (this.direction.z * scaled >> 12));
			this.camera.setFrame(this.nextPosition, this.direction, this.isPlayer);
			int hitResult = 0;
			if ((hitResult = this.camera.pushDirection(LevelLoader.sceneBuilder.mainScale >> 1)) != 0) {
				this.lives -= 1;
				this.exploding = (!this.isPlayer);
				if (hitResult < 0) {
					this.nextPosition.x = ((LevelLoader.sceneBuilder.mainScale >> 1) + hitResult - 1);
					if (this.direction.z > 0) {
						this.spin = this.bounce;
						this.tmpVecB.set(-LevelLoader.sceneBuilder.mainNormals.x, -LevelLoader.sceneBuilder.mainNormals.y, -LevelLoader.sceneBuilder.mainNormals.z);
					} else {
						this.spin = (-this.bounce);
						this.tmpVecB.set(LevelLoader.sceneBuilder.mainNormals.x, LevelLoader.sceneBuilder.mainNormals.y, LevelLoader.sceneBuilder.mainNormals.z);
					}
				} else {
					this.nextPosition.x = (-(LevelLoader.sceneBuilder.mainScale >> 1) + hitResult + 1);
					if (this.direction.z > 0) {
						this.tmpVecB.set(LevelLoader.sceneBuilder.mainNormals);
						this.spin = (-this.spinBoost);
					} else {
						this.tmpVecB.set(-LevelLoader.sceneBuilder.mainNormals.x, -LevelLoader.sceneBuilder.mainNormals.y, -LevelLoader.sceneBuilder.mainNormals.z);
						this.spin = this.spinBoost;
					}
				}
				this.speed -= 4.0F * this.turnRate * delta / 250.0F;
			}
			if (this.isPlayer) {
				if ((MathUtil.abs(this.lastXPos - this.xPos) > 10) && (MathUtil.abs(this.lastXPos) + 120 <= LevelLoader.sceneBuilder.mainScale >> 1)) {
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
					this.lastXPos = ((int) (nextFloat * (LevelLoader.sceneBuilder.mainScale >> 1)));
					if (nextFloat > 0.5D) {
						this.lastXPos = (-this.lastXPos);
					}
				}
				this.nextPosition.x = this.xPos;
			}
			this.prevHeight = this.height;
			this.height = this.nextPosition.y;
			this.nextPosition.y += (int) ((this.nextPosition.y - this.prevHeight) / 22 - delta * delta * gravity);
			if (this.nextPosition.y < 75) {
				this.nextPosition.y = 75;
			}
			this.nextPosition.z = 0;
			if (this.lives <= 0) {
				this.justLaunched = true;
				this.hitCount = 3000;
				this.savedSpeed = this.speed;
			}
			if (this.hitCount > 0) {
				this.hitCount = ((int) (this.hitCount - delta));
				this.speed = (this.hitCount / 3000.0F * this.savedSpeed);
				if (this.hitCount < 0) {
					this.hitCount = 0;
				}
				this.lives = ((int) ((3000 - this.hitCount) / 3000.0F * this.maxLife));
				if (this.lives <= 0) {
					this.lives = 1;
				}
				this.nextPosition.y = ((0 + 75 * (3000 - this.hitCount) / 3000));
			}
			if (!this.isPlayer) {
				this.xPos = this.nextPosition.x;
			}
			this.matrixData[0] = LevelLoader.sceneBuilder.mainNormals.x;
			this.matrixData[1] = LevelLoader.sceneBuilder.mainZaxis.x;
			this.matrixData[2] = LevelLoader.sceneBuilder.mainXaxis.x;
			this.matrixData[3] = LevelLoader.sceneBuilder.mainPos.x;
			this.matrixData[4] = LevelLoader.sceneBuilder.mainNormals.y;
			this.matrixData[5] = LevelLoader.sceneBuilder.mainZaxis.y;
			this.matrixData[6] = LevelLoader.sceneBuilder.mainXaxis.y;
			this.matrixData[7] = LevelLoader.sceneBuilder.mainPos.y;
			this.matrixData[8] = LevelLoader.sceneBuilder.mainNormals.z;
			this.matrixData[9] = LevelLoader.sceneBuilder.mainZaxis.z;
			this.matrixData[10] = LevelLoader.sceneBuilder.mainXaxis.z;
			this.matrixData[11] = LevelLoader.sceneBuilder.mainPos.z;
			this.rotation.setFromIntArray(this.matrixData);
			this.position.set(this.nextPosition);
			this.offset.set(this.position);
			this.offset.y = 25;
			this.position = this.rotation.transformPoint(this.position);
			this.position.y = -this.position.y;
			this.position.z = -this.position.z;
			this.offset = this.rotation.transformPoint(this.offset);
			this.offset.y = -this.offset.y;
			this.offset.z = -this.offset.z;
			boolean reverseFlag = false;
			if (this.isPlayer) {
				int dist = MathUtil.sqrt(this.forward.dot(this.lateral));
				int dotSide = this.lateral.dot(this.up);
				if ((dist > 100) && (!this.armed)) {
					if (dotSide < 0) {
						this.spin = (-this.spinBoost);
					} else {
						this.spin = this.spinBoost;
					}
				} else if (!this.armed) {
					reverseFlag = true;
				}
			}
			if (!this.isPlayer) {
				this.side.set(LevelLoader.sceneBuilder.mainZaxis);
				this.up.set(this.side);
				this.up.crossAssign(this.forward);
				this.forward = this.up.cross(this.side, this.forward);
				this.up.normalize();
				this.forward.normalize();
			} else if (reverseFlag) {
				this.side.set(LevelLoader.sceneBuilder.mainZaxis);
				this.up.set(LevelLoader.sceneBuilder.mainNormals);
				this.forward.set(LevelLoader.sceneBuilder.mainXaxis);
			} else {
				this.side.set(LevelLoader.sceneBuilder.mainZaxis);
				this.up.set(this.side);
				this.up = this.forward.cross(this.side, this.up);
				this.forward = this.side.cross(this.up, this.forward);
				this.up.normalize();
				this.forward.normalize();
			}
			if (this.isPlayer) {
				float nextProgress = this.progress + 1000.0F / LevelLoader.sceneBuilder.getTotalLength();
				LevelLoader.sceneBuilder.seek(nextProgress, 2);
				this.tmpVecC.set(LevelLoader.sceneBuilder.mainXaxis);
				float ratio = this.lateral.dot(this.tmpVecC) / 4080.0F;
				if (this.boosting) {
					if (this.speed > ratio * this.maxSpeed * 1.2F) {
						this.speed = ((ratio - 0.03F) * this.maxSpeed * 1.2F);
					}
				} else if (this.speed > ratio * this.maxSpeed) {
					this.speed = ((ratio - 0.03F) * this.maxSpeed);
				}
			}
			if (this.justLaunched) {
				this.justLaunched = false;
				this.audio.onEvent((byte) 1);
			}
			this.camera.setFrameAt(this.position.x, this.position.y, this.position.z, this.forward);
		}
	}

	public void onLateTick(long delta) {

	}

	public void onEarlyTick(long delta) {
	}

	public final void setBoost(boolean boost) {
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
		if (this.sound != null) {
			this.sound.snapTo(this.position);
		}
	}
}
