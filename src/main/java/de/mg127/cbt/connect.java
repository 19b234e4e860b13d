/*
 * Mutable record of one directed link from an edge of world1 to an edge of world2. The cob flags
 * choose ceiling (true) or bottom, the type flags choose bedrock (true) or air, and the tCheck
 * flags mark that the type is settled. dm scales X/Z on arrival. New links start unsettled, so the
 * first crossing samples blocks.
 */
package de.mg127.cbt;

public class connect {
	
	public String world1;
	public boolean cobW1;
	public boolean typeW1;
	public boolean tCheckW1;
	
	public String world2;
	public boolean cobW2;
	public boolean typeW2;
	public boolean tCheckW2;
	
	public double dm;
	
	connect(String world1, boolean cobW1, boolean typeW1, String world2, boolean cobW2, boolean typeW2,double dm)
	{
		this.world1 = world1;
		this.cobW1 = cobW1;
		this.typeW1 = typeW1;
		this.tCheckW1 = false;
		
		this.world2 = world2;
		this.cobW2 = cobW2;
		this.typeW2 = typeW2;
		this.tCheckW2 = false;
		this.dm = dm;
	}
	
	/**
	 * Copies every field, so changes to the copy never reach the table.
	 */
	connect(connect ctemp)
	{
		this.world1 = ctemp.world1;
		this.cobW1 = ctemp.cobW1;
		this.typeW1 = ctemp.typeW1;
		this.tCheckW1 = ctemp.tCheckW1;
		
		this.world2 = ctemp.world2;
		this.cobW2 = ctemp.cobW2;
		this.typeW2 = ctemp.typeW2;
		this.tCheckW2 = ctemp.tCheckW2;
		
		this.dm = ctemp.dm;
	}

}
