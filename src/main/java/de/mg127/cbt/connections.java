/*
 * Fixed-size table of links, where null slots are skipped. isConnected and getConnections match
 * world1 without regard to case. getConnections returns copies of the links leaving one edge, in
 * table order, trimmed to the match count. setTypeToAir and setTypeToBr rewrite every link whose
 * world1 or world2 end matches exactly, on the given edge. Because lookups hand out copies, those
 * rewrites show up only on the next getConnections call.
 */
package de.mg127.cbt;

public class connections {
	
	public connect[] connection;
	
	connections(int size)
	{
		connection = new connect[size];
	}
	/**
	 * Numbers the config keys airworlds.<edge>.w<n>. It grows on every setTypeToAir call,
	 * including calls that don't write.
	 */
	private int aircount = 0;
	
	public boolean isConnected(String WorldName)
	{
		if(WorldName==null) return false;
		for (int i = 0;i<connection.length;i++)
		{
			if(connection[i]==null||connection[i].world1==null) continue;
			if(connection[i].world1.equalsIgnoreCase(WorldName))
				return true;
		}
		return false;
	}
	
	public connect[] getConnections(String WorldName, boolean cb)
	{
		connect[] worlds = new connect[connection.length];
		int j = 0;
		if(cb)
		{
			for (int i = 0; i<connection.length; i++)
			{
				if (connection[i]!=null && connection[i].cobW1)
				{
					if(connection[i].world1.equalsIgnoreCase(WorldName))
					{
						worlds[j] = new connect(connection[i]);
						j++;
					}
				}
			}
		}
		else
		{
			for (int i = 0; i<connection.length; i++)
			{
				if (connection[i]!=null && !connection[i].cobW1)
				{
					if(connection[i].world1.equalsIgnoreCase(WorldName))
					{
						worlds[j] = new connect(connection[i]);
						j++;
					}
				}
			}
		}
		connect[] lessworlds = new connect[j];
		for(int k = 0; k<j; k++)
		{
			lessworlds[k] = worlds[k];
		}
		return lessworlds;
	}
	public void setTypeToAir(String world, boolean cob)
	{
		// Never writes the config, so no plugin is needed.
		setTypeToAir(world,cob,false,null);
	}
	public void setTypeToAir(String world, boolean cob, boolean write, cbTeleport plugin)
	{
		if(write==true)
		{

			if(cob) {
				plugin.getConfig().set("airworlds.ceiling.w" + aircount, world);
			}
			else {
				plugin.getConfig().set("airworlds.bottom.w" + aircount, world);
			}
			// Saved before the table is updated; the write does not depend on any link matching.
			plugin.saveConfig();
		}
		for(int i=0;i<connection.length;i++)
		{
			if(connection[i]==null) continue;
			
			if(connection[i].world1.equals(world) && connection[i].cobW1==cob)
			{
				connection[i].typeW1 = false;
				connection[i].tCheckW1=true;
			}
			if(connection[i].world2.equals(world) && connection[i].cobW2==cob)
			{
				connection[i].typeW2 = false;
				connection[i].tCheckW2=true;
			}
		}
		aircount++;
	}
	public void setTypeToBr(String world, boolean cob)
	{
		for(int i=0;i<connection.length;i++)
		{
			if(connection[i]==null) continue;
			// Uses exact-case equals, unlike the case-insensitive lookups above.
			if(connection[i].world1.equals(world) && connection[i].cobW1==cob)
			{
				connection[i].typeW1 = true;
				connection[i].tCheckW1=true;
			}
			if(connection[i].world2.equals(world) && connection[i].cobW2==cob)
			{
				connection[i].typeW2 = true;
				connection[i].tCheckW2=true;
			}
		}
	}
	
	
}
