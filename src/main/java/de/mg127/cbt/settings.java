package de.mg127.cbt;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Holds the option flags plus per-player state, keyed by entity id or by player name.
 */
public class settings {
	public int bedrockbottomdepart;
	public int bedrockbottomarrival;
	public int bedrockceilingdepart;
	public int bedrockceilingarrival;
	public int airbottomdepart;
	public int airbottomarrival;
	public int airceilingdepart;
	public int airceilingarrival;
	public int airBlockType;
	public boolean Bubble;
	public boolean airfalling;
	public boolean ceilingBlock;
	public boolean suppressBWarn;
	public boolean light;
	public boolean toGround;
	public boolean fallDamage;
	public boolean toTheSurface;
	public boolean advancedSearch;
	
	private HashMap<Integer, Long> fall = new HashMap<Integer, Long>();
	private List<Integer> catp = new LinkedList<Integer>();
	private List<Integer> batp = new LinkedList<Integer>();
	private HashMap<Integer, Location> warn = new HashMap<Integer, Location>();
	private HashMap<String,Block> blocks = new HashMap<String,Block>();
	
	public void setFall(int id, long time, boolean enabled){
		if(enabled)fall.put(id, time);
		else fall.remove(id);
	}
	/** True if this id has a mark stored less than 1000 ticks before the given time */
	public boolean isFall(int id, long time){
		if(fall.containsKey(id) && time - fall.get(id) < 1000L)return true;
		return false;
	}
	public void setCA(int id, boolean enabled){
		// Duplicates are kept. Enabling twice needs two disables before isCA turns false.
		if(enabled)catp.add(id);
		else catp.remove((Integer)id);
	}
	public boolean isCA(int id){
		return catp.contains(id);
	}
	public void setBA(int id, boolean enabled){
		if(enabled)batp.add(id);
		else batp.remove((Integer)id);
	}
	public boolean isBA(int id){
		return batp.contains(id);
	}
	/**
	 * Remembers the location of the first warning; the entry is dropped once the
	 * player has moved more than 3 blocks away from it on X or Z.
	 */
	public boolean isWarned(Player player){
		int id = player.getEntityId();
		Location loc = player.getLocation();
		if(warn.containsKey(id)){
			int X = warn.get(id).getBlockX();
			int Z = warn.get(id).getBlockZ();
			if(Math.abs(X - loc.getBlockX()) > 3 ||Math.abs(Z - loc.getBlockZ()) > 3){
				warn.remove(id);
			}
			// This still returns true when the entry has just been dropped. The next call then
			// stores a fresh location and returns false.
			return true;
		}else{
			warn.put(id, loc);
		}
		return false;
	}
	/**
	 * Add a player block 
	 * @param player The player who has set the block
	 * @param block The block which he has placed
	 */
	public void addBlock(Player player, Block block){
		String id = player.getName();
		// Each player name keeps only one block. The earlier block is forgotten without being
		// cleared.
		if(blocks.containsKey(id)){
			blocks.remove(id);
		}
		blocks.put(id, block);
	}
	/** Clears the player's block once the player is out of range or in another world */
	public void clearBlockIfLeft(Player player){
		String id = player.getName();
		if(blocks.containsKey(id)){
			Block b = blocks.get(id);
			Location loc = player.getLocation();
			int px = loc.getBlockX();
			int py = loc.getBlockY();
			int pz = loc.getBlockZ();
			int bx = b.getX();
			int by = b.getY();
			int bz = b.getZ();
			if(Math.abs(px - bx) > 2 || Math.abs(py - by) > 3 || Math.abs(pz - bz) > 2 || b.getWorld() != player.getWorld()){
				// The chunk is loaded first so the block can still be cleared after the player has
				// left its area.
				if(!b.getWorld().isChunkLoaded(b.getChunk())){
					b.getWorld().loadChunk(b.getChunk());
				}
				b.setTypeId(0);
				blocks.remove(id);
			}
		}
	}
	/**
	 * @param block The block to check
	 * @param player The player whose stored block is compared
	 * @return true, if the block and the player match, otherwise false
	 */
	public boolean forgetBlock(Block block, Player player){
		Block b = blocks.get(player.getName());
		// This compares by reference. A match also drops the entry, so each stored block reports
		// true only once.
		if(block == b){
			blocks.remove(player.getName());
			return true;
		}
		return false;
	}
	
	public void eraseallBlocks(){
		// Keys are copied to an array first, so removing entries inside the loop never alters the
		// key set being walked.
		Object[] keys = blocks.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			Block b = blocks.get(keys[i]);
			if(!b.getWorld().isChunkLoaded(b.getChunk())){
				b.getWorld().loadChunk(b.getChunk());
			}
			b.setTypeId(0);
			blocks.remove(keys[i]);
		}
	}
}
