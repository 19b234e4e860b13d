/*
 * Watches every player move for a player reaching the top or bottom edge of a world, and teleports
 * them to a linked world. onPlayerMove uses cob to classify the height, asks plugin.c1 for the
 * links leaving that edge, and picks the first destination the player may enter. It then computes
 * the arrival height and scaled X/Z, and prepares the landing with searchFreeSpot, checkBorder and
 * checkArea before the teleport. Per-player state in plugin.s1 (the CA/BA flags, setFall,
 * addBlock) stops a just-arrived player from triggering again until they leave the arrival edge.
 * checkPosition either confirms a known edge type or samples blocks to classify it; in the second
 * case it declines that move.
 */
package de.mg127.cbt;

import com.wimbli.WorldBorder.BorderData;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class cbTeleportPlayerListener implements Listener{
	
	/**
	 * Static, so every listener instance shares the plugin passed to the most recent constructor
	 * call.
	 */
	public static cbTeleport plugin;
	
	public cbTeleportPlayerListener(cbTeleport instance) {
		plugin = instance;
	}

	@EventHandler
    public void onPlayerMove(PlayerMoveEvent event)
	{
		try
		{
			Player player = event.getPlayer();
			Location playerLoc = player.getLocation();
			// The block Y is used for the cheap range checks; cob later uses the exact Y.
			int y = playerLoc.getBlockY();
			// Near either arrival edge, s1.clearBlockIfLeft is called on every move, whether or not
			// a teleport follows.
			if(y<plugin.s1.bedrockbottomarrival+5||y>plugin.s1.bedrockceilingarrival-5)
				plugin.s1.clearBlockIfLeft(player);
			
			// Fast exit for heights strictly inside the bedrock departure range with a 2-block
			// margin, e.g. bottom 0 and ceiling 127 ignore y 3 to 124.
			if(y>plugin.s1.bedrockbottomdepart+2&&y<plugin.s1.bedrockceilingdepart-2) return;

			// CA marks a player who arrived at an air ceiling; the flag clears only once their Y
			// falls below airceilingdepart-1, and until then nothing else runs.
			if (plugin.s1.isCA(player.getEntityId()))
			{
				if(player.getLocation().getY()<plugin.s1.airceilingdepart-1)
					plugin.s1.setCA(player.getEntityId(),false); else return;
			}

			// BA is the bottom counterpart: cleared only once Y rises above bedrockbottomdepart+1.
			if (plugin.s1.isBA(player.getEntityId()))
			{

				if(player.getLocation().getY()>plugin.s1.bedrockbottomdepart+1)
					plugin.s1.setBA(player.getEntityId(),false); else return;
			}

			
			// 2 means bottom edge, 1 ceiling, 0 neither; below, cob<2 turns this into "is
			// ceiling".
			int cob = cob(playerLoc.getY());
			if(cob>0 && plugin.reloading==false)
			{
				World world = player.getWorld();
				World destWorld = world;
				String WorldName = world.getName();
				double Y = playerLoc.getY();

				if(!plugin.c1.isConnected(WorldName)) return;
				// With usedefault, checkPermissions(player) already returns true, so this gate
				// only bites when a permission handler is in use.
				if(!checkPermissions(player)&&!plugin.usedefault)
					return;
				
				double X = playerLoc.getX();
				double Z = playerLoc.getZ();
				
				// Unless airfalling is set, the block under the player must have a non-zero ID.
				if(!plugin.s1.airfalling&&!checkBlock(playerLoc)) return;

				
				boolean destChanged = false;

				connect[] worlds;
				int i;
				boolean destCA=false;
				boolean destBA=false;
				
				worlds = plugin.c1.getConnections(WorldName,cob<2);
				if(worlds.length==0) return;
				// Defaults to the first link so a destination exists even if no per-pair
				// permission passes.
				destWorld = plugin.getServer().getWorld(worlds[0].world2);
				
				for(i=0; i<worlds.length; i++){
	    			if(checkPermissions(player, WorldName, worlds[i].world2)){
	    				destWorld = plugin.getServer().getWorld(worlds[i].world2);
	    				destChanged = true;
	    				break;
	    			}
	    		}
				if(destWorld==null) return;
	    		// If no link passed, the loop left i at worlds.length, so it is reset to use link
	    		// 0. With usedefault, non-op players land here and still go to the first link.
	    		if (!destChanged) i=0;

				// checkPosition returning false may also reclassify the edge in plugin.c1, so a
				// later move is checked against the new type.
				if(checkPosition(playerLoc,cob<2, worlds[i]))
				{
					// cobW2 picks the arrival edge (true = ceiling), typeW2 its kind (true =
					// bedrock). An air ceiling sets destCA, any bottom arrival sets destBA, and a
					// bedrock bottom is clamped to Y 2 or more.
					if (worlds[i].cobW2){
						if(worlds[i].typeW2){
							Y=plugin.s1.bedrockceilingarrival;
						}
						else{
							Y=plugin.s1.airceilingarrival;
							destCA=true;
						}
						
					}
					else{
						if(worlds[i].typeW2) {
							Y=plugin.s1.bedrockbottomarrival;
							destBA=true;
							if(Y<2)
								Y=2;
						} else{
							Y=plugin.s1.airbottomarrival;
							destBA=true;
						}
					}
					// X and Z are floored, scaled by dm, floored again and centred. E.g. X -10.3
					// with dm 0.125 gives -11, then -1.375, then -2, then -1.5.
					Location to = new Location(destWorld,Math.floor(Math.floor(X)*worlds[i].dm)+0.5, Y+0.4,Math.floor(Math.floor(Z)*worlds[i].dm)+0.5);
					if(destCA)
					{
						// When toGround applies, the arrival drops to 5 above the highest block.
						// This needs that block to be more than 5 below Y, at height 64 or more,
						// and not ID 8.
						if(!plugin.s1.ceilingBlock && plugin.s1.toGround==true) 
						{
							int cB = destWorld.getHighestBlockYAt(to);
							if(cB<Y-5&&destWorld.getBlockTypeIdAt(to.getBlockX(), cB, to.getBlockZ())!=8&&cB>=64)
								to = new Location(destWorld,Math.floor(Math.floor(X)*worlds[i].dm)+0.5, cB+5,Math.floor(Math.floor(Z)*worlds[i].dm)+0.5);
						}
							
					}
					else if(destBA && plugin.s1.toTheSurface)  
					{
						// For bottom arrivals with toTheSurface, the arrival height is discarded
						// in favour of 2 above the highest block.
						to = to.getWorld().getHighestBlockAt(to).getRelative(0, 2, 0).getLocation();
					}
					
					to = searchFreeSpot(to);
					// The border is tested on the final spot, after the free-spot search. The
					// message is skipped when suppressBWarn is set or isWarned returns true.
					if (checkBorder(to) == false) {
						if (plugin.s1.suppressBWarn == false && plugin.s1.isWarned(event.getPlayer()) == false) {
							player.sendMessage("You can not teleport to " + worlds[i].world2 + ", the border of " + worlds[i].world2 + " is reached");
						}
						return;
					}
					
					// Blocks are cleared or placed before the teleport, so the player lands in the
					// prepared space.
					checkArea(player,to,worlds[i].typeW2,worlds[i].cobW2,worlds[i].tCheckW2);
					to.setYaw(playerLoc.getYaw());
					to.setPitch(playerLoc.getPitch());
	    		plugin.log.info("[cbtp]: teleported " + player.getName()  +" from "+worlds[i].world1+" to " + worlds[i].world2);

				// Velocity is captured before the teleport and restored only for bottom arrivals
				// when fallDamage is off. Ceiling arrivals instead get a setFall entry stamped
				// with the destination world's full time.
				Vector velo = player.getVelocity();
				player.teleport(to);
				
				event.setTo(to);
	    		if (plugin.s1.fallDamage == false){
	    			if (worlds[i].cobW2 == true){
	    			plugin.s1.setFall(event.getPlayer().getEntityId(), to.getWorld().getFullTime(),true);
	    			} else {
	    				event.getPlayer().setVelocity(velo);
	    			}
	    		}
				// These flags are set last, so the checks near the top of this method suppress the
				// next moves at the arrival edge.
				if(destCA) plugin.s1.setCA(event.getPlayer().getEntityId(), true);
				if(destBA) plugin.s1.setBA(event.getPlayer().getEntityId(), true);
	    		player.sendMessage("You have arrived in " + worlds[i].world2);
				}
			
			}
			
		}
		catch(Exception e)
		{
			// Any exception is only printed; the move itself goes ahead unchanged.
			e.printStackTrace();
		}
	}
	/**
	 * Returns to unchanged if the three stacked blocks there are non-solid; blocks at or above max
	 * height count as free. Otherwise it scans layers upward (y 0 to ymax), then downward (-1 to
	 * ymin), trying each column offset in turn, and returns the first passing checkBlocks spot. No
	 * offset pair is (0,0), so every candidate is a neighbouring column. If nothing passes, the
	 * original location is returned.
	 */
	private Location searchFreeSpot(Location to)
	{
		int yMax = to.getWorld().getMaxHeight();

		if ((to.getY()<yMax&&isNonsolidBlock(to.getBlock().getTypeId()) != true)||
				(to.getY()<(yMax-1)&&isNonsolidBlock(to.getBlock().getRelative(0, 1, 0).getTypeId()) != true)||
				(to.getY()<(yMax-2)&&isNonsolidBlock(to.getBlock().getRelative(0, 2, 0).getTypeId()) != true))
		{
			if(plugin.debug) {
				plugin.log.info("[cbtp]: old location is blocked, searching for new one");
				plugin.log.info("[cbtp]: old: " + to.toString());
			}
			int ymin = -3;
			int ymax = 3;
			// advancedSearch raises the upward range to max height minus 2 but limits the columns
			// tried to the first 7 offsets.
			if(plugin.s1.advancedSearch) ymax = yMax-2-to.getBlockY();
			// Below Y 2, ymin becomes 0, so no downward layer is searched.
			if(to.getY()<2) ymin = 0;
			// Entries 0 to 7 are the eight columns at distance 1; entries 8 to 23 are the columns
			// at distance 2, axis ones first.
			int[] xOffsets = new int[24];
			
			xOffsets[0] = 1;			
			xOffsets[1] = 0;
			xOffsets[2] = 0;
			xOffsets[3] = -1;
			xOffsets[4] = 1;
			xOffsets[5] = 1;
			xOffsets[6] = -1;	
			xOffsets[7] = -1;
			xOffsets[8] = 2;
			xOffsets[9] = 0;
			xOffsets[10] = -2;
			xOffsets[11] = 0;
			xOffsets[12] = 1;
			xOffsets[13] = -1;
			xOffsets[14] = 1;	
			xOffsets[15] = -1;
			xOffsets[16] = 2;
			xOffsets[17] = 2;
			xOffsets[18] = -2;
			xOffsets[19] = -2;	
			xOffsets[20] = 2;
			xOffsets[21] = 2;
			xOffsets[22] = -2;
			xOffsets[23] = -2;
			
			int[] zOffsets = new int[24];
			
			zOffsets[0] = 0;			
			zOffsets[1] = -1;
			zOffsets[2] = 1;
			zOffsets[3] = 0;
			zOffsets[4] = 1;
			zOffsets[5] = -1;
			zOffsets[6] = 1;	
			zOffsets[7] = -1;
			zOffsets[8] = 0;
			zOffsets[9] = 2;
			zOffsets[10] = 0;
			zOffsets[11] = -2;
			zOffsets[12] = -2;
			zOffsets[13] = -2;
			zOffsets[14] = 2;	
			zOffsets[15] = 2;
			zOffsets[16] = 1;
			zOffsets[17] = -1;
			zOffsets[18] = 1;
			zOffsets[19] = -1;	
			zOffsets[20] = 2;
			zOffsets[21] = -2;
			zOffsets[22] = 2;
			zOffsets[23] = -2;
			
			int xLen = xOffsets.length;
			if(plugin.s1.advancedSearch) xLen = 7;
			for(int y = 0; y <= ymax;y++ )
			{
				for(int i = 0; i < xLen ; i++)
				{
					if(checkBlocks(to, xOffsets[i], y, zOffsets[i]))
					{
						if(plugin.debug) plugin.log.info("[cbtp]: old location was blocked, got a new one");

						// The shift is whole blocks, so the fractional X/Z of the old location is
						// kept.
						to = new Location(to.getWorld(),to.getX()+xOffsets[i],to.getY()+y,to.getZ()+zOffsets[i]);
						if(plugin.debug) plugin.log.info("[cbtp]: new: " + to.toString());

						return to;
					}
				}
			}
			for(int y = -1; y >= ymin;y-- )
			{
				for(int i = 0; i < xLen ; i++)
				{
					if(checkBlocks(to, xOffsets[i], y, zOffsets[i]))
					{
						if(plugin.debug) plugin.log.info("[cbtp]: old location was blocked, got a new one");

						to = new Location(to.getWorld(),to.getX()+xOffsets[i],to.getY()+y,to.getZ()+zOffsets[i]);
						if(plugin.debug) plugin.log.info("[cbtp]: new: " + to.toString());

						return to;
					}
				}
			}
			if(plugin.debug) plugin.log.info("[cbtp]: didn't get a new location");
		}
		return to;
	}
	
	/**
	 * True when the block directly under the location has a non-zero ID.
	 */
	private boolean checkBlock(Location playerLoc)
	{
		int ID = playerLoc.getWorld().getBlockAt(playerLoc).getRelative(0,-1,0).getTypeId();
		if(ID != 0) 
			return true;
		else return false;
	}
	/**
	 * Passes when all three stacked blocks at the offset are non-solid. At a height of 128 or more
	 * it always passes. At 127 only the lowest block must be non-solid, and at 126 the lower two.
	 */
	private boolean checkBlocks(Location to, int x, int y, int z)
	{
		int height = to.getBlockY()+y;
		// The 128 limit is fixed here and does not follow the world's max height.
		if(height>=128) return true;
		int id1=0,id2=0,id3=0;
		id1 = to.getBlock().getRelative(x, y, z).getTypeId();
		id2 = to.getBlock().getRelative(x, y+1, z).getTypeId();
		id3 = to.getBlock().getRelative(x, y+2, z).getTypeId();
		
		if (isNonsolidBlock(id1) && isNonsolidBlock(id2) && isNonsolidBlock(id3)) return true;
		if (height>=127){
			if(isNonsolidBlock(id1))
				return true;
		}
		if (height>=126){
			if(isNonsolidBlock(id1) && isNonsolidBlock(id2))
				return true;
		}
		
		return false;
	}
	/**
	 * Passes when WorldBorder support is off or the world has no border; otherwise the X/Z must be
	 * inside it.
	 */
	private boolean checkBorder(Location to) {
		if (plugin.worldborder == false) {
			return true;
		}
		BorderData checkBorder = plugin.borderHandler.GetWorldBorder(to.getWorld().getName());
		if (checkBorder != null) {
			return checkBorder.insideBorder(to.getX(), to.getZ());
		} else {
			return true;
		}
	}

	/**
	 * Loads the chunk, then frees the feet and head blocks (the feet block is kept if it is ID
	 * 44). A solid third block becomes 50 when light is on and the edge is bedrock, otherwise 0.
	 */
	private void checkArea(Player player,Location to,boolean type,boolean cob, boolean tcheck)
	{
		checkLocationChunk(to);
		
		Block block = to.getBlock();
		int id = block.getTypeId();
		if(isNonsolidBlock(id)==false && id != 44)
			block.setTypeId(0);
		
		block = to.getBlock().getRelative(0,1,0);
		id = block.getTypeId();

		if(isNonsolidBlock(id)==false)
		{
			block.setTypeId(0);
		}

		//set torch/set air
		block = to.getBlock().getRelative(0,2,0);
		id = block.getTypeId();
		
		if(isNonsolidBlock(id)==false)
		{
			if (plugin.s1.light==true&&type)
			{
				block.setTypeId(50);
			}
			else block.setTypeId(0);
			
		}
		
		// A floor block is placed for any bottom arrival, for a bedrock ceiling whose type is
		// settled, or for an air ceiling with ceilingBlock on.
		if(!cob || cob && type && tcheck==true || cob && !type && plugin.s1.ceilingBlock==true)
		{
			
			
			block = to.getBlock().getRelative(0,-1,0);
			// Above max height the floor block would not exist, so the column's highest block is
			// used instead.
			if (to.getY()>to.getWorld().getMaxHeight()-1)
			{
				block = to.getWorld().getHighestBlockAt(to);
			}
			if (isNonsolidBlock(block.getTypeId()))
			{	
				if(block.getChunk().isLoaded()==false)
					block.getChunk().load();
				setBlock(block,plugin.s1.airBlockType);
				// Recorded via addBlock even when setBlock left it unchanged, which happens for
				// non-solid IDs other than 0 and 50.
				plugin.s1.addBlock(player, block);
			}
				
		}
		// Only the 13 surrounding positions whose ID is 10 to 13 are replaced with 20.
		if (plugin.s1.Bubble&&type)
		{
			setBlock(to.getBlock().getRelative(0,3,0),20,true);
			setBlock(to.getBlock().getRelative(-1,0,0),20,true);
			setBlock(to.getBlock().getRelative(-1,1,0),20,true);
			setBlock(to.getBlock().getRelative(-1,2,0),20,true);
			setBlock(to.getBlock().getRelative(1,0,0),20,true);
			setBlock(to.getBlock().getRelative(1,1,0),20,true);
			setBlock(to.getBlock().getRelative(1,2,0),20,true);
			setBlock(to.getBlock().getRelative(0,0,-1),20,true);
			setBlock(to.getBlock().getRelative(0,1,-1),20,true);
			setBlock(to.getBlock().getRelative(0,2,-1),20,true);
			setBlock(to.getBlock().getRelative(0,0,1),20,true);
			setBlock(to.getBlock().getRelative(0,1,1),20,true);
			setBlock(to.getBlock().getRelative(0,2,1),20,true);
		}
		
	}
	/**
	 * Fixed ID list treated as passable by the free-spot search and the area clearing.
	 */
	private boolean isNonsolidBlock(int id)
	{
		if (id==0||id==6||(id>=37&&id<=40) || id==51 ||id==83 || id==50||id==27||id==28||id==75||id==76||id == 30||id == 31||id == 32|| id ==69|| id==68||id==70||id ==72||id ==77||id ==78 || id == 96)
			return true;
		else 
			return false;
		
	}
	private void checkLocationChunk(Location loc) 
	{
		World world = loc.getWorld();
		Chunk chunk = world.getChunkAt(loc);
		if(world.isChunkLoaded(chunk)==false)
			world.loadChunk(chunk);
	}
	/**
	 * Replaces only IDs 0 and 50; any other block is left as it is.
	 */
	private void setBlock(Block block,int id)
	{
		if(block.getTypeId()==0||block.getTypeId()==50)
			block.setTypeId(id);
	}
	/**
	 * Replaces only IDs 10 to 13; the check argument has no effect on the result.
	 */
	private void setBlock(Block block,int newid, boolean check)
	{
		int id = block.getTypeId();
		if(id>=10&&id<=13)
			block.setTypeId(newid);
	}

	
	/**
	 * Bottom is tested first, so it wins if the ranges overlap. E.g. with airbottomdepart 0 and
	 * bedrockbottomdepart 1, Y 1.2 gives 2, and Y 1.3 with neither ceiling reached gives 0.
	 */
	private int cob(double y){
		if(y<=plugin.s1.airbottomdepart+0.2||y<=plugin.s1.bedrockbottomdepart+0.2 ) return 2;
		else if(y>=plugin.s1.bedrockceilingdepart||y>=plugin.s1.airceilingdepart) return 1;
		else return 0;
	}
	
	private boolean checkPermissions(Player player) {
		if (plugin.usedefault) {
			return true;
		}
		else {
	        return plugin.permissionHandler.has(player, "cbtp.teleport");
		}
	}
	
	/**
	 * The node is cbtp.<from>.<to>. With usedefault, ops pass without it and others fail.
	 */
	private boolean checkPermissions(Player player, String world1, String world2) {
		// Without usedefault, the node is built from the raw world names.
		if (plugin.usedefault) {
			return player.isOp();
		}
		else {
	        return plugin.permissionHandler.has(player, "cbtp." + world1 + "." + world2);
		}
	}

	/**
	 * With a settled type (tCheckW1), the link passes only when the edge being crossed matches
	 * cobW1 and Y is beyond the departure threshold for typeW1. Otherwise it samples height 127
	 * (ceiling) or 0 (bottom) at the player's column and at two diagonal points 2 blocks away. Any
	 * ID 7 marks the edge as bedrock, anything else as air. Both outcomes set tCheckW1 on the
	 * shared table and return false, so the crossing is retried on a later move.
	 */
	private boolean checkPosition(Location ploc, boolean cob, connect world)
	{
		try{
	if(world.tCheckW1)
	{
		if(world.typeW1)
			if(cob)
				if(world.cobW1)
					if(ploc.getY()>=plugin.s1.bedrockceilingdepart) return true;
					else return false;
				else return false;
			else if(!world.cobW1)
				if(ploc.getY()<=plugin.s1.bedrockbottomdepart) return true;
				else return false;
			else return false;
		else if(cob)
				if(world.cobW1)
					if(ploc.getY()>=plugin.s1.airceilingdepart) return true;
					else return false;
				else return false;
			else if(!world.cobW1)
				if(ploc.getY()<=plugin.s1.airbottomdepart) return true;
				else return false;
			else return false;
	}
		else
		{
			int h;
			if (cob) h = 127; else h = 0;
			Location loc = new Location(ploc.getWorld(),ploc.getX(),h,ploc.getZ());
			int id1 = loc.getWorld().getBlockTypeIdAt(loc);
			loc = new Location(ploc.getWorld(),ploc.getX()-2,h,ploc.getZ()+2);
			int id2 = loc.getWorld().getBlockTypeIdAt(loc);
			loc = new Location(ploc.getWorld(),ploc.getX()+2,h,ploc.getZ()-2);
			int id3 = loc.getWorld().getBlockTypeIdAt(loc);
			if(id1==7||id2==7||id3==7)
			{
				if(world.cobW1)	plugin.log.info("[cbtp]: setting the type of "+world.world1+"(ceiling) to bedrock"); 
				else	plugin.log.info("[cbtp]: setting the type of "+world.world1+"(bottom) to bedrock");

				plugin.c1.setTypeToBr(world.world1,cob);
				return false;
			}

			// loc is in the player's world, so this is the same name as world1 up to case.
			if(world.cobW1)	plugin.log.info("[cbtp]: setting the type of "+loc.getWorld().getName()+"(ceiling) to air");  
			else	plugin.log.info("[cbtp]: setting the type of "+loc.getWorld().getName()+"(bottom) to air");

			// Passing write=true also saves this world to the airworlds section of the config.
			plugin.c1.setTypeToAir(world.world1,cob,true,plugin);
			return false;

		}
}catch(Exception e){
	e.printStackTrace();
	return false;
}
	}
	
}
