/*
 * Holds a 3D affine transform in 12.12 fixed point, where 4096 is 1.0 and each product is brought
 * back to scale with a right shift by 12. Rotation is kept as a 3x3 matrix, scale as three
 * separate per-axis factors and translation as three integers, along with the angles last used to
 * build the matrix. setRotation builds the matrix from angles in the order chosen by mode. Methods
 * that write the matrix any other way set dirty, so the next rotate first recovers the angles with
 * extractRotation before adding to them. Transforms combine through multiply or multiplyTo, invert
 * into a second object, apply to points, and export to int and float arrays with the scale folded
 * into each column.
 */
package unnamed;

/**
 * 3D-transformation matrix and scaling vector. Internal representation is fixed point numbers
 * (12.12 format). I.e. there are 12 fractional bits. Contains methods to manipulate the
 * matrix.
 *
 * In addition to the rotation matrix there are three numbers to describe the scaling of the transform.
 *
 * [ s_x * m00	s_y * m01	s_z * m02	|	t_x	]
 * [ s_x * m10	s_y * m11	s_z * m12	|	t_y	]
 * [ s_x * m20	s_y * m21	s_z * m22	|	t_z	]
 *
 */
public final class FixedTransform {


	/**
	 * Picks the rotation order for both setRotation and extractRotation, which must agree; the
	 * no-argument constructor sets it to zero, the copy constructor leaves its default of zero,
	 * and copyFrom keeps the target's own value.
	 */
	private short mode;

	//scaling.
	private int scaleX, scaleY, scaleZ;

	/**
	 * Column 0 of the rotation matrix is m00, m10, m20, and the other columns follow the same
	 * pattern; only this column is public.
	 */
	public int m00, m10, m20;
	private int m01, m11, m21;        // <- transform matrix
	private int m02, m12, m22;

	//translation
	public int tx, ty, tz;

	/** rotation angles */
	private int angleX, angleY, angleZ;

	/**
	 * Set when the matrix was written by anything other than setRotation, so angleX, angleY and
	 * angleZ may no longer describe it; rotate checks it before accumulating.
	 */
	private boolean dirty;


	/**
	 * After reset the transform is the identity: unit scale, identity matrix, no translation and
	 * zero angles.
	 */
	public FixedTransform() {
		reset();
		mode = 0;
	}

	public FixedTransform(FixedTransform t) {
		this.scaleX = t.scaleX;
		this.scaleY = t.scaleY;
		this.scaleZ = t.scaleZ;

		this.m00 = t.m00;
		this.m10 = t.m10;
		this.m20 = t.m20;

		this.m01 = t.m01;
		this.m11 = t.m11;
		this.m21 = t.m21;

		this.m02 = t.m02;
		this.m12 = t.m12;
		this.m22 = t.m22;

		this.tx = t.tx;
		this.ty = t.ty;
		this.tz = t.tz;

		this.angleX = t.angleX;
		this.angleY = t.angleY;
		this.angleZ = t.angleZ;

		this.dirty = t.dirty;
	}

	public final void reset() {

		//a scaling of one.
		this.scaleX = this.scaleY = this.scaleZ = 4096;

		// 4096 is 1.0 in 12.12 format, so a diagonal of 4096 gives the identity matrix.
		this.m00 = 4096;
		this.m01 = 0;
		this.m02 = 0;

		this.m10 = 0;
		this.m11 = 4096;
		this.m12 = 0;

		this.m20 = 0;
		this.m21 = 0;
		this.m22 = 4096;

		this.tx = this.ty = this.tz = 0;

		this.angleZ = this.angleY = this.angleX = 0;

		// Zero angles match the identity matrix just written, so nothing needs recovering.
		this.dirty = false;

	}

	public final void copyFrom(FixedTransform t) {
		this.scaleX = t.scaleX;
		this.scaleY = t.scaleY;
		this.scaleZ = t.scaleZ;

		this.m00 = t.m00;
		this.m10 = t.m10;
		this.m20 = t.m20;

		this.m01 = t.m01;
		this.m11 = t.m11;
		this.m21 = t.m21;

		this.m02 = t.m02;
		this.m12 = t.m12;
		this.m22 = t.m22;

		this.tx = t.tx;
		this.ty = t.ty;
		this.tz = t.tz;

		this.angleX = t.angleX;
		this.angleY = t.angleY;
		this.angleZ = t.angleZ;

		this.dirty = t.dirty;
	}

	/** multiply up with srt transform and apply to this (modifies the object
	 * itself and doesn't return a new object). NOTE: must use own matrix first, and
	 * then transform so we notice a rotation when scaling for instance.
	 */
	public final void multiply(FixedTransform t) {

		// Columns 0 and 1 of the old matrix are saved because the rows below overwrite them before
		// later rows have read them. Column 2 is written last, after every read of it, so its
		// fields can be read directly.
		final int m00_ = m00;
		final int m01_ = m01;
		final int m10_ = m10;
		final int m11_ = m11;
		final int m20_ = m20;
		final int m21_ = m21;

		// Translation is updated first, while the matrix and scale are still the old ones. t's
		// translation is rotated by this matrix, multiplied by this object's scale for that row,
		// then added. Example: identity matrix, scaleX 8192, t.tx 100 gives (4096*100)>>12 = 100,
		// then (8192*100)>>12 = 200 added to tx.
		this.tx += (scaleX * (((this.m00 * t.tx) >> 12) +
							  ((this.m01 * t.ty) >> 12) +
							  ((this.m02 * t.tz) >> 12))) >> 12;
		this.ty += (scaleY * (((this.m10 * t.tx) >> 12) +
							  ((this.m11 * t.ty) >> 12) +
							  ((this.m12 * t.tz) >> 12))) >> 12;
		this.tz += (scaleZ * (((this.m20 * t.tx) >> 12) +
							  ((this.m21 * t.ty) >> 12) +
							  ((this.m22 * t.tz) >> 12))) >> 12;

		// Scales multiply per axis, e.g. 8192 (2.0) times 2048 (0.5) gives 4096 (1.0).
		this.scaleX = (scaleX * t.scaleX) >> 12;
		this.scaleY = (scaleY * t.scaleY) >> 12;
		this.scaleZ = (scaleZ * t.scaleZ) >> 12;

		// This is the 3x3 product this·t; each partial product is shifted before summing, so each
		// is rounded down on its own.
		this.m00 = ((m00_ * t.m00) >> 12) + ((m01_ * t.m10) >> 12) + ((m02 * t.m20) >> 12);
		this.m10 = ((m10_ * t.m00) >> 12) + ((m11_ * t.m10) >> 12) + ((m12 * t.m20) >> 12);
		this.m20 = ((m20_ * t.m00) >> 12) + ((m21_ * t.m10) >> 12) + ((m22 * t.m20) >> 12);

		this.m01 = ((m00_ * t.m01) >> 12) + ((m01_ * t.m11) >> 12) + ((m02 * t.m21) >> 12);
		this.m11 = ((m10_ * t.m01) >> 12) + ((m11_ * t.m11) >> 12) + ((m12 * t.m21) >> 12);
		this.m21 = ((m20_ * t.m01) >> 12) + ((m21_ * t.m11) >> 12) + ((m22 * t.m21) >> 12);


		this.m02 = ((m00_ * t.m02) >> 12) + ((m01_ * t.m12) >> 12) + ((m02 * t.m22) >> 12);
		this.m12 = ((m10_ * t.m02) >> 12) + ((m11_ * t.m12) >> 12) + ((m12 * t.m22) >> 12);
		this.m22 = ((m20_ * t.m02) >> 12) + ((m21_ * t.m12) >> 12) + ((m22 * t.m22) >> 12);

		// The matrix no longer comes from the stored angles.
		this.dirty = true;
	}

	/*
	* Multiply the transforms matrix with the srt transform and put the result in the target
	* transform, which is returned. Note: must use own matrix first, and
	* then transform so we notice a rotation when scaling for instance.
	*/
	public final FixedTransform multiplyTo(FixedTransform t, FixedTransform target) {

		// Same arithmetic as multiply, except that this and t are only read; the product goes into
		// target, which is returned.
		target.tx = this.tx + ((scaleX * (((m00 * t.tx) >> 12) +
										  ((m01 * t.ty) >> 12) +
										  ((m02 * t.tz) >> 12))) >> 12);
		target.ty = this.ty + ((scaleY * (((m10 * t.tx) >> 12) +
										  ((m11 * t.ty) >> 12) +
										  ((m12 * t.tz) >> 12))) >> 12);
		target.tz = this.tz + ((scaleZ * (((m20 * t.tx) >> 12) +
										  ((m21 * t.ty) >> 12) +
										  ((m22 * t.tz) >> 12))) >> 12);

		target.scaleX = (scaleX * t.scaleX) >> 12;
		target.scaleY = (scaleY * t.scaleY) >> 12;
		target.scaleZ = (scaleZ * t.scaleZ) >> 12;

		target.m00 = ((m00 * t.m00) >> 12) + ((m01 * t.m10) >> 12) + ((m02 * t.m20) >> 12);
		target.m10 = ((m10 * t.m00) >> 12) + ((m11 * t.m10) >> 12) + ((m12 * t.m20) >> 12);
		target.m20 = ((m20 * t.m00) >> 12) + ((m21 * t.m10) >> 12) + ((m22 * t.m20) >> 12);

		target.m01 = ((m00 * t.m01) >> 12) + ((m01 * t.m11) >> 12) + ((m02 * t.m21) >> 12);
		target.m11 = ((m10 * t.m01) >> 12) + ((m11 * t.m11) >> 12) + ((m12 * t.m21) >> 12);
		target.m21 = ((m20 * t.m01) >> 12) + ((m21 * t.m11) >> 12) + ((m22 * t.m21) >> 12);


		target.m02 = ((m00 * t.m02) >> 12) + ((m01 * t.m12) >> 12) + ((m02 * t.m22) >> 12);
		target.m12 = ((m10 * t.m02) >> 12) + ((m11 * t.m12) >> 12) + ((m12 * t.m22) >> 12);
		target.m22 = ((m20 * t.m02) >> 12) + ((m21 * t.m12) >> 12) + ((m22 * t.m22) >> 12);

		target.dirty = true;

		return target;
	}

	/**
	 * Adds the offsets directly, without applying the matrix or the scale.
	 */
	public final void translate(int dx, int dy, int dz) {
		this.tx += dx;
		this.ty += dy;
		this.tz += dz;
	}

	public final void setTranslation(int dx, int dy, int dz) {
		this.tx = dx;
		this.ty = dy;
		this.tz = dz;
	}

	public final void setTranslation(Vector3D d) {
		this.tx = d.x;
		this.ty = d.y;
		this.tz = d.z;
	}

	public final Vector3D getTranslation(Vector3D d) {
		d.x = this.tx;
		d.y = this.ty;
		d.z = this.tz;
		return d;
	}

	/**
	 * Unlike getColumn0 and getColumn2, this allocates a new vector on each call.
	 */
	public final Vector3D getColumn1() {
		return new Vector3D(m01, m11, m21);
	}

	public final Vector3D getColumn2(Vector3D result) {
		result.x = m02;
		result.y = m12;
		result.z = m22;

		return result;
	}

	public final Vector3D getColumn0(Vector3D result) {
		result.x = m00;
		result.y = m10;
		result.z = m20;

		return result;
	}

	/**
	 * API function, rotations are cumulative.
	 */
	public final void rotate(int x_rot, int y_rot, int z_rot) {

		// If the matrix was set directly, the angles are first recomputed from it so that the new
		// rotation adds to the current orientation.
		if (dirty) {
			extractRotation();
			dirty = false;
		}

		//accumulate the rotations
		this.angleX += x_rot;
		this.angleY += y_rot;
		this.angleZ += z_rot;

		// Rebuilds the whole matrix from the summed angles and clears dirty.
		setRotation(angleX, angleY, angleZ);

	}

	/**
	 *  This method calculates the rotation part of the matrix. The order in which the
	 * rotations are combined depends on the mode.
	 */
	public final void setRotation(int x_rot, int y_rot, int z_rot) {

		this.angleX = x_rot;
		this.angleY = y_rot;
		this.angleZ = z_rot;

		this.dirty = false;

		// Each sine and cosine is computed once and reused; every product below is shifted by 12,
		// treating these as 12.12 values.
		final int sinX = MathUtil.sin(x_rot);

		final int sinY = MathUtil.sin(y_rot);
		final int sinZ = MathUtil.sin(z_rot);
		final int cosX = MathUtil.cos(x_rot);
		final int cosY = MathUtil.cos(y_rot);
		final int cosZ = MathUtil.cos(z_rot);

		switch (this.mode) {
			// Case 0 gives Rx·Ry·Rz, so row 0 is cosY·cosZ, -cosY·sinZ, sinY. m02 alone equals
			// sinY, which is why extractRotation case 0 recovers angleY from it.
			case 0: {

				//Compute the initial repeated terms
				final int cosXcosZ = (cosX * cosZ) >> 12;
				final int cosZsinX = (cosZ * sinX) >> 12;
				final int sinYsinZ = (sinY * sinZ) >> 12;

				m00 = (cosY * cosZ) >> 12;
				m01 = -((cosY * sinZ) >> 12);
				m02 = sinY;

				m10 = ((cosZsinX * sinY) >> 12) + ((cosX * sinZ) >> 12);
				m11 = cosXcosZ - ((sinYsinZ * sinX) >> 12);
				m12 = -((cosY * sinX) >> 12);

				m20 = -((cosXcosZ * sinY) >> 12) + ((sinX * sinZ) >> 12);
				m21 = cosZsinX + ((sinYsinZ * cosX) >> 12);
				m22 = (cosX * cosY) >> 12;
				break;
			}

			// Each further case combines the same three axis rotations in another order, so a
			// different single entry equals plus or minus one sine; here it is -sinZ at m01, which
			// extractRotation case 1 reads.
			case 1: {

				final int cosYsinZ = (cosY * sinZ) >> 12;
				final int sinYsinZ = (sinY * sinZ) >> 12;

				m00 = (cosY * cosZ) >> 12;
				m01 = -sinZ;
				m02 = (cosZ * sinY) >> 12;

				m10 = ((sinX * sinY) >> 12) + ((cosYsinZ * cosX) >> 12);
				m11 = (cosX * cosZ) >> 12;
				m12 = -((cosY * sinX) >> 12) + ((sinYsinZ * cosX) >> 12);

				m20 = -((cosX * sinY) >> 12) + ((cosYsinZ * sinX) >> 12);
				m21 = (cosZ * sinX) >> 12;
				m22 = ((cosX * cosY) >> 12) + ((sinYsinZ * sinX) >> 12);

				break;
			}

			case 2: {

				final int cosYcosZ = (cosY * cosZ) >> 12;
				final int sinXsinZ = (sinX * sinZ) >> 12;
				final int sinYcosZ = (sinY * cosZ) >> 12;

				m00 = cosYcosZ + ((sinXsinZ * sinY) >> 12);
				m01 = ((sinYcosZ * sinX) >> 12) - ((cosY * sinZ) >> 12);
				m02 = (cosX * sinY) >> 12;

				m10 = (cosX * sinZ) >> 12;
				m11 = (cosX * cosZ) >> 12;
				m12 = -sinX;

				m20 = -sinYcosZ + ((sinXsinZ * cosY) >> 12);
				m21 = ((cosYcosZ * sinX) >> 12) + ((sinY * sinZ) >> 12);
				m22 = (cosX * cosY) >> 12;

				break;
			}

			case 3: {

				final int sinXsinY = (sinX * sinY) >> 12;
				final int cosXcosY = (cosX * cosY) >> 12;
				final int cosYsinX = (cosY * sinX) >> 12;

				m00 = (cosY * cosZ) >> 12;
				m01 = sinXsinY - ((cosXcosY * sinZ) >> 12);
				m02 = ((cosX * sinY) >> 12) + ((cosYsinX * sinZ) >> 12);

				m10 = sinZ;
				m11 = (cosX * cosZ) >> 12;
				m12 = -((cosZ * sinX) >> 12);

				m20 = -((cosZ * sinY) >> 12);
				m21 = cosYsinX + ((((cosX * sinY) >> 12) * sinZ) >> 12);
				m22 = cosXcosY - ((sinXsinY * sinZ) >> 12);

				break;
			}

			case 4: {

				final int sinXsinY = (sinX * sinY) >> 12;
				final int cosYsinX = (cosY * sinX) >> 12;

				m00 = ((cosY * cosZ) >> 12) - ((sinXsinY * sinZ) >> 12);
				m01 = -((cosX * sinZ) >> 12);
				m02 = ((cosZ * sinY) >> 12) + ((cosYsinX * sinZ) >> 12);

				m10 = ((sinXsinY * cosZ) >> 12) + ((cosY * sinZ) >> 12);
				m11 = (cosX * cosZ) >> 12;
				m12 = -((cosYsinX * cosZ) >> 12) + ((sinY * sinZ) >> 12);

				m20 = -((cosX * sinY) >> 12);
				m21 = sinX;
				m22 = (cosX * cosY) >> 12;

				break;
			}

			// Case 5 gives Rz·Ry·Rx, with m20 equal to -sinY.
			case 5: {

				final int sinYsinZ = (sinY * sinZ) >> 12;
				final int zero = 0;
				final int cosZsinY = (cosZ * sinY) >> 12;

				m00 = (cosY * cosZ) >> 12;
				m01 = ((cosZsinY * sinX) >> 12) - ((cosX * sinZ) >> 12);
				m02 = ((cosZsinY * cosX) >> 12) + ((sinX * sinZ) >> 12);

				m10 = (cosY * sinZ) >> 12;
				m11 = ((cosX * cosZ) >> 12) + ((sinYsinZ * sinX) >> 12);
				m12 = -((cosZ * sinX) >> 12) + ((sinYsinZ * cosX) >> 12);

				m20 = -sinY;
				m21 = (cosY * sinX) >> 12;
				m22 = (cosX * cosY) >> 12;

				break;
			}
		}

	}

	/**
	 * This method extracts the rotation angles from the transform matrix. Requires a valid
	 * transform matrix.
	 *
	 * Note: this method is not affected by scaling.
	 */
	private void extractRotation() {

		//evaluating m02 we only consider principle arctan values:

		switch (this.mode) {
			case 0:

				// asin of the entry that equals sinY in mode 0 gives angleY; the scale cannot
				// affect this because it is stored apart from the matrix.
				angleY = MathUtil.asin(this.m02);

				// Strictly between -2048 and 2048, both other angles come from atan2 pairs. At
				// either limit angleZ is set to zero and angleX alone is taken from m10 and m11,
				// negated at the lower limit.
				if (angleY < 2048) {
					if (angleY > -2048) {
						angleX = MathUtil.atan2(-m12, m22);
						angleZ = MathUtil.atan2(-m01, m00);
					} else {
						angleX = -MathUtil.atan2(m10, m11);
						angleZ = 0;
					}
				} else {
					angleX = MathUtil.atan2(m10, m11);
					angleZ = 0;
				}

				break;
			case 1:
				// Cases 1 to 5 follow the same pattern as case 0, each starting from the entry
				// that setRotation makes plus or minus a single sine in that mode.
				angleZ = MathUtil.asin(-m01);
				if (angleZ < 2048) {

					if (angleZ > -2048) {
						angleX = MathUtil.atan2(m21, m11);
						angleY = MathUtil.atan2(m02, m00);
					} else {
						angleX = -MathUtil.atan2(-m20, m22);
						angleY = 0;
					}
				} else {
					angleX = MathUtil.atan2(-m20, m22);
					angleY = 0;
				}

				break;
			case 2:
				angleX = MathUtil.asin(-m12);
				if (angleX < 2048) {
					if (angleX > -2048) {
						angleY = MathUtil.atan2(m02, m22);
						angleZ = MathUtil.atan2(m10, m11);
					} else {
						angleY = -MathUtil.atan2(-m01, m00);
						angleZ = 0;
					}

				} else {
					angleY = MathUtil.atan2(-m01, m00);
					angleZ = 0;
				}
				break;
			case 3:

				angleZ = MathUtil.asin(m10);
				if (angleZ < 2048) {
					if (angleZ > -2048) {
						angleY = MathUtil.atan2(-m20, m00);
						angleX = MathUtil.atan2(-m12, m11);
					} else {
						angleY = -MathUtil.atan2(m21, m22);
						angleX = 0;
					}
				} else {
					angleY = MathUtil.atan2(m21, m22);
					angleX = 0;
				}

				break;
			case 4:
				angleX = MathUtil.asin(m21);
				if (angleX < 2048) {
					if (angleX > -2048) {
						angleZ = MathUtil.atan2(-m01, m11);
						angleY = MathUtil.atan2(-m20, m22);
					} else {
						angleZ = -MathUtil.atan2(m02, m00);
						angleY = 0;
					}
				} else {
					angleZ = MathUtil.atan2(m02, m00);
					angleY = 0;
				}
				break;
			case 5:
				angleY = MathUtil.asin(-m20);
				if (angleY < 2048) {
					if (angleY > -2048) {
						angleZ = MathUtil.atan2(m10, m00);
						angleX = MathUtil.atan2(m21, m22);
					} else {
						angleZ = -MathUtil.atan2(-m01, m02);
						angleX = 0;
					}
				} else {
					angleZ = MathUtil.atan2(-m01, m02);
					angleX = 0;
				}
				break;
		}
	}

	//SCALING***************************************
	public final void setScale(int scaleX, int scaleY, int scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	public final Vector3D getScale(Vector3D result) {
		result.x = this.scaleX;
		result.y = this.scaleY;
		result.z = this.scaleZ;
		return result;
	}

	public final FixedTransform invert(FixedTransform result) {

		// 0x1000000 is 4096 squared, so dividing it by a 12.12 scale yields the 12.12 reciprocal:
		// 8192 (2.0) gives 2048 (0.5). A zero scale throws ArithmeticException.
		result.scaleX = 0x1000000 / scaleX;
		result.scaleY = 0x1000000 / scaleY;
		result.scaleZ = 0x1000000 / scaleZ;

		// The rotation part is transposed, swapping rows and columns.
		result.m00 = this.m00;
		result.m01 = this.m10;
		result.m02 = this.m20;

		result.m10 = this.m01;
		result.m11 = this.m11;
		result.m12 = this.m21;

		result.m20 = this.m02;
		result.m21 = this.m12;
		result.m22 = this.m22;

		// The new translation is the old one rotated by the transposed matrix, negated, then
		// multiplied by that row's inverted scale. Example: identity rotation, scale 4096, tx 100
		// gives result.tx -100.
		result.tx = (result.scaleX * (-((result.m00 * tx) >> 12) -
									  ((result.m01 * ty) >> 12) -
									  ((result.m02 * tz) >> 12))) >> 12;
		result.ty = (result.scaleY * (-((result.m10 * tx) >> 12) -
									  ((result.m11 * ty) >> 12) -
									  ((result.m12 * tz) >> 12))) >> 12;
		result.tz = (result.scaleZ * (-((result.m20 * tx) >> 12) -
									  ((result.m21 * ty) >> 12) -
									  ((result.m22 * tz) >> 12))) >> 12;

		// The matrix was copied rather than built by setRotation, so result's angles must be
		// recovered before it is rotated.
		result.dirty = true;

		return result;

	}

	/**
	 * Sets the rotational columns of the transform, translation and scaling is unaffected.
	 * Use this to quickly set rotation.
	 */
	public final void setColumns(Vector3D c0, Vector3D c1, Vector3D c2) {

		// c0 becomes the first column and so on; the values are stored as given, with no
		// normalising.
		m00 = c0.x;
		m01 = c1.x;
		m02 = c2.x;

		m10 = c0.y;
		m11 = c1.y;
		m12 = c2.y;

		m20 = c0.z;
		m21 = c1.z;
		m22 = c2.z;


		dirty = true;
	}

	/** Sets the matrix and translation from a row-major 3x4 array, negating the second and
	 * third rows. Scaling is unaffected.
	 */
	public final void setFromIntArray(int[] transform) {

		// Needs at least 12 entries, read row by row: three matrix entries and then that row's
		// translation.
		m00 = transform[0];
		m01 = transform[1];
		m02 = transform[2];
		tx = transform[3];

		// Rows 1 and 2 are negated here, and toIntArray negates them again on the way out.
		m10 = -transform[4];
		m11 = -transform[5];
		m12 = -transform[6];
		ty = -transform[7];

		m20 = -transform[8];
		m21 = -transform[9];
		m22 = -transform[10];
		tz = -transform[11];

		dirty = true;
	}

	public final void toIntArray(int[] transform) {

		// Each column gets its axis scale folded in and is shifted back to 12 fractional bits;
		// rows 1 and 2 are negated to match setFromIntArray.
		transform[0] = (scaleX * m00) >> 12;
		transform[1] = (scaleY * m01) >> 12;
		transform[2] = (scaleZ * m02) >> 12;
		transform[3] = tx;

		transform[4] = -((scaleX * m10) >> 12);
		transform[5] = -((scaleY * m11) >> 12);
		transform[6] = -((scaleZ * m12) >> 12);
		transform[7] = -ty;

		transform[8] = -((scaleX * m20) >> 12);
		transform[9] = -((scaleY * m21) >> 12);
		transform[10] = -((scaleZ * m22) >> 12);
		transform[11] = -tz;

	}

	/**
	 * Scale times matrix entry carries 24 fractional bits, 12 from each, so multiplying by 1/2^24
	 * gives a float where 1.0 means 1.0. Example: 4096*4096 is 2^24, which becomes 1.0f.
	 */
	private final static float FX_COEFF = 1f / 16777216f;

	/**
	 * Fills a 16-entry row-major 4x4 array; unlike toIntArray, no rows are negated.
	 */
	public final void toFloatArray(float[] t) {

		t[0] = (scaleX * m00) * FX_COEFF;
		t[1] = (scaleY * m01) * FX_COEFF;
		t[2] = (scaleZ * m02) * FX_COEFF;
		// Translation is copied as its integer value, with no fixed-point conversion.
		t[3] = tx;

		t[4] = (scaleX * m10) * FX_COEFF;
		t[5] = (scaleY * m11) * FX_COEFF;
		t[6] = (scaleZ * m12) * FX_COEFF;
		t[7] = ty;

		t[8] = (scaleX * m20) * FX_COEFF;
		t[9] = (scaleY * m21) * FX_COEFF;
		t[10] = (scaleZ * m22) * FX_COEFF;
		t[11] = tz;

		// A bottom row of 0, 0, 0, 1 completes the affine matrix.
		t[12] = 0;
		t[13] = 0;
		t[14] = 0;
		t[15] = 1f;

	}

	/**
	 * Prints the three rows of the scaled matrix with their translations, scaled by column as in
	 * toIntArray but with no negation.
	 */
	public final String toString() {


		String out = "";
		out += "|\t" + ((scaleX * m00) >> 12) + ",\t" + ((scaleY * m01) >> 12) + ",\t" + ((scaleZ * m02) >> 12) + ",\t" + tx + "\t|\n";

		out += "|\t" + ((scaleX * m10) >> 12) + ",\t" + ((scaleY * m11) >> 12) + ",\t" + ((scaleZ * m12) >> 12) + ",\t" + ty + "\t|\n";

		out += "|\t" + ((scaleX * m20) >> 12) + ",\t" + ((scaleY * m21) >> 12) + ",\t" + ((scaleZ * m22) >> 12) + ",\t" + tz + "\t|\n";
		return out;
	}

	/**
	 * Apply this transform to a point.
	 * @return the point transformed by the matrix. The same reference is returned.
	 */
	public final Vector3D transformPoint(Vector3D v) {

		// The coordinates are saved first because v is overwritten in place, while each output
		// still needs the original x, y and z.
		int x = v.x;
		int y = v.y;
		int z = v.z;


		// Each entry first has its column scale folded in and then multiplies the coordinate.
		// Example: identity, scaleX 8192, x 100 gives (8192*4096)>>12 = 8192, then (8192*100)>>12
		// = 200, plus tx.
		v.x = (((scaleX * m00) >> 12) * x >> 12) +
			  (((scaleY * m01) >> 12) * y >> 12) +
			  (((scaleZ * m02) >> 12) * z >> 12) +
			  tx;
		v.y = (((scaleX * m10) >> 12) * x >> 12) +
			  (((scaleY * m11) >> 12) * y >> 12) +
			  (((scaleZ * m12) >> 12) * z >> 12) +
			  ty;
		v.z = (((scaleX * m20) >> 12) * x >> 12) +
			  (((scaleY * m21) >> 12) * y >> 12) +
			  (((scaleZ * m22) >> 12) * z >> 12) +
			  tz;

		return v;
	}

	/**
	 * Apply the rotation part of this transform to all points in src_ and store the results in dest_.
	 */
	public final Vector3D[] transformPoints(Vector3D[] src_, Vector3D[] dest_) {

		// The loop runs over dest_.length, so src_ needs at least that many elements; only the
		// matrix is applied, with no scale and no translation.
		for (int i = dest_.length - 1; i >= 0; i--) {

			dest_[i].x = ((m00 * src_[i].x) >> 12) +
						 ((m01 * src_[i].y) >> 12) +
						 ((m02 * src_[i].z) >> 12);
			dest_[i].y = ((m10 * src_[i].x) >> 12) +
						 ((m11 * src_[i].y) >> 12) +
						 ((m12 * src_[i].z) >> 12);
			dest_[i].z = ((m20 * src_[i].x) >> 12) +
						 ((m21 * src_[i].y) >> 12) +
						 ((m22 * src_[i].z) >> 12);

		}

		return dest_;
	}

	/**
	 * Inverts the current transform and applies to the point. The inverse transform is not
	 * stored in another object. Use to move between different coordinate spaces.
	 *
	 * @return the point transformed by the inverse transform. The same reference is returned.
	 */
	public final Vector3D inverseTransformPoint(Vector3D v) {

		//inverted scaling
		int scaleX = 0x1000000 / this.scaleX;
		// These locals shadow the fields and hold the inverse transform's values, computed as in
		// invert but never stored.
		int scaleY = 0x1000000 / this.scaleY;
		int scaleZ = 0x1000000 / this.scaleZ;

		// Inverse translation: the stored translation rotated by the transposed matrix (m00, m10,
		// m20 along the row), negated, and multiplied by the inverted scale.
		int tx = (scaleX * (-(((m00 * this.tx) >> 12) +
							  ((m10 * this.ty) >> 12) +
							  ((m20 * this.tz) >> 12)))) >> 12;
		int ty = (scaleY * (-(((m01 * this.tx) >> 12) +
							  ((m11 * this.ty) >> 12) +
							  ((m21 * this.tz) >> 12)))) >> 12;
		int tz = (scaleZ * (-(((m02 * this.tx) >> 12) +
							  ((m12 * this.ty) >> 12) +
							  ((m22 * this.tz) >> 12)))) >> 12;

		int x = v.x;
		int y = v.y;
		int z = v.z;

		// Applies the transposed matrix with the inverted scale folded in, then the inverse
		// translation, to the saved coordinates.
		v.x = (((scaleX * m00) >> 12) * x >> 12) +
			  (((scaleY * m10) >> 12) * y >> 12) +
			  (((scaleZ * m20) >> 12) * z >> 12) +
			  tx;
		v.y = (((scaleX * m01) >> 12) * x >> 12) +
			  (((scaleY * m11) >> 12) * y >> 12) +
			  (((scaleZ * m21) >> 12) * z >> 12) +
			  ty;
		v.z = (((scaleX * m02) >> 12) * x >> 12) +
			  (((scaleY * m12) >> 12) * y >> 12) +
			  (((scaleZ * m22) >> 12) * z >> 12) +
			  tz;

		return v;
	}
}
