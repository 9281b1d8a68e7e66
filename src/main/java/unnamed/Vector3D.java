/*
 * Holds a mutable three-component integer vector in fixed point with 12 fractional bits, so 4096
 * means 1.0. Operations that change data either mutate this vector or fill a caller-given output.
 */
package unnamed;

public final class Vector3D 
{
	public int x,y,z;

	public Vector3D(int x, int y, int z) 
	{
		this.x=x;
		this.y=y;
		this.z=z;
	}

	public Vector3D() 
	{
		x=y=z=0;
	}
	
	public final void set(Vector3D vec) 
	{
		this.x=vec.x;
		this.y=vec.y;
		this.z=vec.z;
	}

	public final void set(int x, int y, int z) 
	{
		this.x=x;
		this.y=y;
		this.z=z;
	}

	public final int dot(Vector3D vec) 
	{
		// Each product is shifted on its own, so 4096*4096>>12 gives 4096.
		return (x*vec.x>>12)+(y*vec.y>>12)+(z*vec.z>>12);
	}

	public final Vector3D cross(Vector3D vec,Vector3D out) 
	{
		out.x=(y*vec.z>>12)-(z*vec.y>>12);
		out.y=(z*vec.x>>12)-(x*vec.z>>12);
		out.z=(x*vec.y>>12)-(y*vec.x>>12);
		return out;
	}	
	
	public final void crossAssign(Vector3D vec) 
	{
		// Temporaries keep the old x, y and z until all three are computed.
		int nx=(y*vec.z>>12)-(z*vec.y>>12);
		int ny=(z*vec.x>>12)-(x*vec.z>>12);
		int nz=(x*vec.y>>12)-(y*vec.x>>12);
		x=nx; y=ny; z=nz;
	}	
	
	public final void add(Vector3D vec) 
	{
		x+=vec.x;
		y+=vec.y;
		z+=vec.z;
	}	
	
	public final void scale(int scale) 
	{
		// The long product keeps scale*x from overflowing int before the shift.
		x= (int)((long)scale*(long)x>>12);
		y= (int)((long)scale*(long)y>>12);
		z= (int)((long)scale*(long)z>>12);
	}	
	
	public final Vector3D normalizeInto(Vector3D vec)
	{
		// This is the squared length, summed in long and then narrowed to int.
		int length=(int) (((long)x*x>>12)+
				   ((long)y*y>>12)+
				   ((long)z*z>>12));
		int iLength = MathUtil.invSqrt(length);
		vec.x=x*iLength>>12;
		vec.y=y*iLength>>12;
		vec.z=z*iLength>>12;
		return vec;
	}		
	
	public final void normalize()
	{
		normalizeInto(this);
	}	
	
	public final String toString()
	{
		return "AEVector3D | "+x+",\t"+y+",\t"+z;
	}
}
