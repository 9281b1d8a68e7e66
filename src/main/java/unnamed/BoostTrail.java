/*
 * Keeps a ribbon trail of twelve quads behind a moving point and feeds it to a sprite-batch
 * renderer. Each move builds a new quad spanning the previous point to the current one, widened
 * sideways along the stored velocity, shifts older quads back, and uploads vertices relative to
 * the current point. snapTo collapses every vertex onto one point. After dispose, any move throws
 * a NullPointerException.
 */
package unnamed;

public final class BoostTrail {
   /**
    * Half-width of the ribbon, scaled by the 12-bit velocity, so a velocity of 4096 widens each
    * side by 20.
    */
   private int thickness = 20;
   /**
    * Same layout as positions, but relative to the current point.
    */
   private int[] offsets;
   /**
    * Twelve quads of four x,y,z corners; quad 0 is the newest.
    */
   private int[] positions;
   private int[] indices;
   private GameObject renderer;
   private Vector3D previousPoint = new Vector3D();
   /**
    * Set by snapTo so that the next moveTo uses its own position as the pivot.
    */
   private boolean snapPending = false;
   private int velocityX;
   private int velocityY;
   private int velocityZ;

   public BoostTrail(int color) {
      this.renderer = GameObject.createParticle(12, (byte)2);
      TextureModelCache.registerTexture("spec");
      this.renderer.attach(TextureModelCache.getTextureByName("spec"));
      ((SpriteBatch)this.renderer).setDefaultColor(color);
      // 144 ints are 12 quads times 4 corners times 3 coordinates.
      this.positions = new int[144];
      this.offsets = new int[144];
      int topRow = 19;
      int bottomRow = 20;
      this.indices = new int[96];

      // The first quad keeps zeroed entries; every following quad gets its own row pair.
      for(int i = 8; i < this.indices.length; i += 8) {
         // The second quad gets 19,19,20,19,20,20,19,20; topRow and bottomRow then rise by one per
         // quad, reaching 29 and 30 in the last.
         this.indices[i] = 19;
         this.indices[i + 1] = topRow;
         this.indices[i + 2] = 20;
         this.indices[i + 3] = topRow;
         this.indices[i + 4] = 20;
         this.indices[i + 5] = bottomRow;
         this.indices[i + 6] = 19;
         this.indices[i + 7] = bottomRow;
         ++topRow;
         ++bottomRow;
      }

      // 4096 is 1.0 in 12-bit fixed point.
      this.velocityX = 4096;
      this.velocityY = 0;
      this.velocityZ = 0;
   }

   public final void dispose() {
      this.renderer.release();
      this.renderer = null;
   }

   public final void updateChain(int newX, int newY, int newZ, int pivotX, int pivotY, int pivotZ) {
      // Corners 0 and 1 straddle the new point and corners 2 and 3 straddle the pivot. Example:
      // velocity 4096,0,0, thickness 20 and newX 100 give x values 80 and 120.
      this.positions[0] = newX - (this.velocityX * this.thickness >> 12);
      this.positions[1] = newY - (this.velocityY * this.thickness >> 12);
      this.positions[2] = newZ - (this.velocityZ * this.thickness >> 12);
      this.positions[3] = newX + (this.velocityX * this.thickness >> 12);
      this.positions[4] = newY + (this.velocityY * this.thickness >> 12);
      this.positions[5] = newZ + (this.velocityZ * this.thickness >> 12);
      this.positions[6] = pivotX + (this.velocityX * this.thickness >> 12);
      this.positions[7] = pivotY + (this.velocityY * this.thickness >> 12);
      this.positions[8] = pivotZ + (this.velocityZ * this.thickness >> 12);
      this.positions[9] = pivotX - (this.velocityX * this.thickness >> 12);
      this.positions[10] = pivotY - (this.velocityY * this.thickness >> 12);
      this.positions[11] = pivotZ - (this.velocityZ * this.thickness >> 12);

      // Shift every older quad (12 values) one slot back along the trail.
      for(int i = this.positions.length - 1; i >= 23; i -= 12) {
         // The loop runs from the back, with i going from 143 down to 23, so each quad is read
         // before it is overwritten; quad 11's old values are dropped.
         this.positions[i] = this.positions[i - 12];
         this.positions[i - 1] = this.positions[i - 13];
         this.positions[i - 2] = this.positions[i - 14];
         this.positions[i - 3] = this.positions[i - 15];
         this.positions[i - 4] = this.positions[i - 16];
         this.positions[i - 5] = this.positions[i - 17];
         this.positions[i - 6] = this.positions[i - 18];
         this.positions[i - 7] = this.positions[i - 19];
         this.positions[i - 8] = this.positions[i - 20];
         this.positions[i - 9] = this.positions[i - 21];
         this.positions[i - 10] = this.positions[i - 22];
         this.positions[i - 11] = this.positions[i - 23];
      }

      // Offsets are local because the renderer itself is placed at the new point below.
      for(int i = 0; i < this.positions.length; i += 3) {
         this.offsets[i] = this.positions[i] - newX;
         this.offsets[i + 1] = this.positions[i + 1] - newY;
         this.offsets[i + 2] = this.positions[i + 2] - newZ;
      }

      this.renderer.setPosition(newX, newY, newZ);
      ((SpriteBatch)this.renderer).updateVertices(this.offsets, this.indices);
   }

   /**
    * The velocity is stored before moveTo so that the new quad is widened along it.
    */
   public final void moveWithVelocity(Vector3D position, int velocityX, int velocityY, int velocityZ) {
      this.velocityX = velocityX;
      this.velocityY = velocityY;
      this.velocityZ = velocityZ;
      this.moveTo(position);
   }

   public final void moveTo(Vector3D position) {
      // After a snap, the first quad has zero length along the motion instead of stretching back
      // to the snap point.
      if(this.snapPending) {
         this.previousPoint.set(position);
         this.snapPending = false;
      }

      this.updateChain(position.x, position.y, position.z, this.previousPoint.x, this.previousPoint.y, this.previousPoint.z);
      // This runs after the update so that the next quad starts where this one ended.
      this.previousPoint.set(position);
   }

   public final void snapTo(Vector3D position) {
      // The renderer keeps its old vertices until the next move.
      for(int i = 0; i < this.positions.length; i += 3) {
         this.positions[i] = position.x;
         this.positions[i + 1] = position.y;
         this.positions[i + 2] = position.z;
      }

      this.previousPoint.set(position);
      this.snapPending = true;
   }

   public final void applyTo(SceneTraverser traverser) {
      traverser.attachNode(this.renderer);
   }
}
