/*
 * Plugin entry point that wires the permission and WorldBorder hooks, the three listeners and the
 * Config loader around two shared objects: s1, the settings and block tracker, and c1, the
 * connections table. Both are rebuilt together: s1 is emptied through eraseallBlocks and replaced,
 * c1 is nulled, and config.loadkeys refills both from the configuration. The cbtp command lists
 * connections, reloads the file, or adds connections by writing entries to the configuration,
 * saving it and reloading. reloading is set for the length of each such rebuild.
 */
package de.mg127.cbt;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;
import com.wimbli.WorldBorder.WorldBorder;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class cbTeleport extends JavaPlugin {
	
	/**
	 * Shared with the listeners and Config; on reload and add it is replaced rather than cleared,
	 * after eraseallBlocks has run on the old one.
	 */
	public settings s1 = new settings();

	/**
	 * Null until Config.loadkeys first runs from onEnable, and again briefly during each rebuild.
	 */
	public connections c1;
	public Logger log = Logger.getLogger("Minecraft");
	public PermissionHandler permissionHandler;

	public WorldBorder borderHandler;
	public boolean worldborder;

	public boolean enabled;
	public boolean debug = false;

	/**
	 * True when no usable Permissions plugin was found; checkPermissions then falls back to
	 * operator status.
	 */
	public boolean usedefault = false;
	
	public boolean reloading = false;

	/**
	 * Built during construction with this; the constructor only stores the reference, so the
	 * configuration is not touched until onEnable.
	 */
	Config config = new Config(this);

	@Override
	public void onEnable() {
		this.setupPermissions();

		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(new cbTeleportPlayerListener(this), this);
		pm.registerEvents(new cbTeleportEntityListener(this), this);
		pm.registerEvents(new cbTeleportBlockListener(this), this);

		// Runs after the listeners are registered and fills s1's values and c1.
		config.checkConfig();

		this.worldborder = checkWorldBorder();

		this.log.info("[cbtp]: v+"
				+ pm.getPlugin("cbTeleport").getDescription().getVersion()
				+ " enabled!");
	}

	@Override
	public void onDisable() {
		// Blocks tracked by s1 are erased before the references are dropped.
		this.s1.eraseallBlocks();
		this.s1 = null; // wipe all blocks between the plugin is shutting down
						// and erase the wiped tracker
		this.c1 = null; // help the garbage traffic cop
	}

	private boolean checkWorldBorder() {

		Plugin borderPlugin = getServer().getPluginManager().getPlugin(
				"WorldBorder");

		if (borderPlugin != null) {
			this.borderHandler = (WorldBorder) borderPlugin;
			this.log.info("[cbtp]: WorldBorder detected, using Borders.");
			return true;
		} else {
			this.log.info("[cbtp]: WorldBorder not detected.");
			return false;
		}

	}

	private void setupPermissions() {
		Plugin permissionsPlugin = getServer().getPluginManager().getPlugin(
				"Permissions");

		// An already-set handler is kept. The Permissions plugin is used only when it is present
		// and reports a version; otherwise every permission check becomes an operator check.
		if (this.permissionHandler == null) {
			if (permissionsPlugin != null
					&& permissionsPlugin.getDescription().getVersion() != null) {
				this.permissionHandler = ((Permissions) permissionsPlugin)
						.getHandler();
				this.log.info("[cbtp]: Using Permissions.");
			} else {
				this.log.info("[cbtp]: "
						+ "Permissions not detected, defaulting to everyone");
				this.usedefault = true;
			}
		}
	}
	
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	try {
            if (cmd.getName().equalsIgnoreCase("cbtp")) {
                if(args.length > 0){
                    if(args[0].equalsIgnoreCase("reload") && checkPermissions((Player)sender, true)){
                    	this.reloading=true;
                    	// c1 is dropped and s1 replaced before the file is reread, so loadkeys
                    	// builds both from the fresh values.
                    	this.c1=null;
                    	this.s1.eraseallBlocks();
                    	this.s1 = new settings();
                    	this.reloadConfig();
                    	config.loadkeys();
                    	this.reloading=false;
                        sender.sendMessage(ChatColor.YELLOW + "[cbtp]: config reloaded.");
                    }
                    if(args[0].equalsIgnoreCase("add") && checkPermissions((Player)sender, false)){
                    	// add takes 3 to 5 arguments: add w1 w2, add w1 w2 dm, add dl w1 w2 or add
                    	// dl w1 w2 dm.
                    	if(args.length<3 || args.length>5){
                            sender.sendMessage(ChatColor.YELLOW + "[cbtp]: //cbtp add (dl) (c:)[world] (c:)[world] (dm)");
                            return true;                    		
                    	}
                    	if(args[1].equalsIgnoreCase("dl") && args.length>3){
                    		boolean cobw1=false, cobw2=false;
                    		double dm=1;
                    		// An argument containing c: marks the ceiling side and loses its first
                    		// two characters, so c:sky gives world sky on the ceiling; a name
                    		// without it is the bottom side.
                    		if(args[2].contains("c:")) cobw1=true;
                    		if(args[3].contains("c:")) cobw2=true;
                    		// c:[world]
                    		String cobw1s, cobw2s, world1, world2;
                    		if(cobw1) {
                    			cobw1s="ceiling";
                    			world1=args[2].substring(2);
                    		}
                    		else {
                    			cobw1s="bottom";
                    			world1=args[2];
                    		}
                    		if(cobw2) {
                    			cobw2s="ceiling";
                    			world2=args[3].substring(2);
                    		}
                    		else {
                    			cobw2s="bottom";
                    			world2=args[3];
                    		}
                    		boolean dl=false, inverse=false; 
                    		// A two-sided entry is always stored from the bottom world to the
                    		// ceiling world. If world 2 is the ceiling it is written as given; if
                    		// world 1 is, the pair is swapped and the modifier inverted.
                    		if(cobw2 && !cobw1) dl=true;
                    		if(cobw1 && !cobw2) inverse=true;
                    		// dm stays 1 unless a fifth argument is given; a non-number or a value
                    		// within 1E-5 of zero is refused before anything changes.
                    		if(args.length==5){
                    			try{
                    				dm = Double.valueOf(args[4]);
                    				// reject a modifier at or near zero
                    				if(dm<1E-5 && dm>-1E-5){
                    					sender.sendMessage(ChatColor.YELLOW + "[cbtp]: //cbtp add (dl) (c:)[world] (c:)[world] (dm)");
                    					sender.sendMessage(ChatColor.YELLOW + "[cbtp]: Distancemodifier is near zero!");
                    					return true;
                    				}
                    			}
                    			catch(Exception e){
                    				sender.sendMessage(ChatColor.YELLOW + "[cbtp]: //cbtp add (dl) (c:)[world] (c:)[world] (dm)");
                    				sender.sendMessage(ChatColor.YELLOW + "[cbtp]: Distancemodifier has to be a number!");
                    				return true;                    		            			
                    			}
                    		}
                    		// Set before s1 is replaced and cleared only after loadkeys has
                    		// rebuilt s1 and c1.
                    		this.reloading=true;
                    		this.s1.eraseallBlocks();
                    		this.s1 = new settings();
                    		if(dl){
                    			// Stored under the bottom world, matching how loadkeys reads a
                    			// two-sided entry.
                    			this.getConfig().set("twoSidedConnections." + world1 + ".dest", world2);
                    			this.getConfig().set("twoSidedConnections." + world1 + ".dm", dm);
                    			sender.sendMessage(ChatColor.YELLOW + "[cbtp]: adding a double connection.");
                    		}
                    		else if(inverse){
                    			// Example: add dl c:sky ground 4 is stored as
                    			// twoSidedConnections.ground with dest sky and dm 0.25, the
                    			// reverse of the given direction.
                    			this.getConfig().set("twoSidedConnections." + world2 + ".dest", world1);
                    			this.getConfig().set("twoSidedConnections." + world2 + ".dm", 1/dm);
                    			sender.sendMessage(ChatColor.YELLOW + "[cbtp]: adding a double connection.");
                    		}
                    		else{
                    			// Two same-side worlds get two single entries, one each way, named
                    			// from the current slot count N as dcs_N+1 and dcs_N+2; with 4
                    			// slots and dm 8 this writes dcs_5 from w1 to w2 with 8 and dcs_6
                    			// back with 0.125.
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+1) + ".from.world", world1);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+1) + ".from.cob", cobw1s);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+1) + ".to.world", world2);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+1) + ".to.cob", cobw2s);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+1) + ".dm", dm);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+2) + ".from.world", world2);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+2) + ".from.cob", cobw2s);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+2) + ".to.world", world1);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+2) + ".to.cob", cobw1s);
                    			this.getConfig().set("singleConnections." + "dcs_" + (c1.connection.length+2) + ".dm", 1/dm);
                    			sender.sendMessage(ChatColor.YELLOW + "[cbtp]: adding two single connections.");
                    		}

                    		// c1 is read for the key names above, so it is nulled only afterwards;
                    		// saveConfig then writes the entries and loadkeys rebuilds c1 with
                    		// them.
                    		this.c1=null;
                    		this.saveConfig();
                    		config.loadkeys(); //add to list
                    		this.reloading=false;
                    		return true;
                    	}
                    	else if(args[1].equalsIgnoreCase("dl")) {
                            sender.sendMessage(ChatColor.YELLOW + "[cbtp]: //cbtp add (dl) (c:)[world] (c:)[world] (dm)");
                            return true;                    		            			
                    	}
                    	boolean cobw1=false, cobw2=false;
                    	double dm=1;
                    	if(args[1].contains("c:")) cobw1=true;
                    	if(args[2].contains("c:")) cobw2=true;
                    	// c:[world]
                    	String cobw1s, cobw2s, world1, world2;
                    	if(cobw1) {
                    		cobw1s="ceiling";
                    		world1=args[1].substring(2);
                    	}
                    	else {
                    		cobw1s="bottom";
                    		world1=args[1];
                    	}
                    	if(cobw2) {
                    		cobw2s="ceiling";
                    		world2=args[2].substring(2);
                    	}
                    	else {
                    		cobw2s="bottom";
                    		world2=args[2];
                    	}
                    	// dm stays 1 unless given as the fourth argument; a non-number or a value
                    	// within 1E-5 of zero is refused before anything changes.
                    	if(args.length==4){
                        	try{
                        		dm = Double.valueOf(args[3]);
                        	}
                        	catch(Exception e){
                                sender.sendMessage(ChatColor.YELLOW + "[cbtp]: //cbtp add (dl) (c:)[world] (c:)[world] (dm)");
                                sender.sendMessage(ChatColor.YELLOW + "[cbtp]: Distancemodifier has to be a number!");
                                return true;                    		            			
                        	}
                        	// reject a modifier at or near zero
                        	if(dm<1E-5 && dm>-1E-5){
                                sender.sendMessage(ChatColor.YELLOW + "[cbtp]: //cbtp add (dl) (c:)[world] (c:)[world] (dm)");
                                sender.sendMessage(ChatColor.YELLOW + "[cbtp]: Distancemodifier is near zero!");
                                return true;
                        	}
                    	}
                    	this.reloading=true;
                    	this.s1.eraseallBlocks();
                    	this.s1 = new settings();
                        // The entry is named scs_ plus the current slot count plus one, for
                        // example scs_5 when c1 has 4 slots.
                        this.getConfig().set("singleConnections." + "scs_" + (c1.connection.length+1) + ".from.world", world1);
                        this.getConfig().set("singleConnections." + "scs_" + (c1.connection.length+1) + ".from.cob", cobw1s);
                        this.getConfig().set("singleConnections." + "scs_" + (c1.connection.length+1) + ".to.world", world2);
                        this.getConfig().set("singleConnections." + "scs_" + (c1.connection.length+1) + ".to.cob", cobw2s);
                        this.getConfig().set("singleConnections." + "scs_" + (c1.connection.length+1) + ".dm", dm);
                    	sender.sendMessage(ChatColor.YELLOW + "[cbtp]: adding a single connection.");

                    	// Same order as the dl branch: c1 is nulled only after its length has been
                    	// read for the key.
                    	this.c1=null;
                    	this.saveConfig();
                    	config.loadkeys(); //add to list
                    	this.reloading=false;
                    	return true;
                    }
                    // Reached after reload, after add without permission, and for any other first
                    // argument.
                    return true;
                }
                else{
                	// With no arguments the connections are listed; the slot count includes slots
                	// left null, which the loop skips.
                	if(this.c1.connection.length==0){
	                    sender.sendMessage(ChatColor.YELLOW + "No connections found");
	                    sender.sendMessage(ChatColor.YELLOW + "use /cbtp add world1 c:world2");
	                    sender.sendMessage(ChatColor.YELLOW + "to add a single connection");
	                    sender.sendMessage(ChatColor.YELLOW + "or /cbtp add dl world1 c:world2");
	                    sender.sendMessage(ChatColor.YELLOW + "for a dual link");
	                    return true;
                	}
                	// Numbers shown are slot index plus one, so skipped null slots leave gaps in
                	// the numbering.
                	for(int i=0;i<this.c1.connection.length;i++){
                		if(this.c1.connection[i]==null) continue;
                		String cob1, cob2, aob1, aob2;
                		if(this.c1.connection[i].cobW1) cob1="ceiling"; else cob1="bottom";
                		if(this.c1.connection[i].cobW2) cob2="ceiling"; else cob2="bottom";
                		// typeW flags print as b when true and a when false.
                		if(this.c1.connection[i].typeW1) aob1="b"; else aob1="a";
                		if(this.c1.connection[i].typeW2) aob2="b"; else aob2="a";
                		sender.sendMessage(ChatColor.YELLOW + "Connection " + (i+1) + ": From " + 
                				this.c1.connection[i].world1 + " (" + cob1 + ";" + aob1 + ")" +
                				" To " + this.c1.connection[i].world2 + " (" + cob2 + ";" + aob2 + ")");
                	}
                	return true;
                }
            }
            return false;
    	} catch (Exception e) {
            this.log.severe("[cbtp]: shit happend");
            e.printStackTrace();
            return false;
    	}
    }

	/**
	 * allowReloadNode lets "cbtp.reload" grant reload as well as "cbtp.admin". Without a permissions
	 * plugin only operators pass.
	 */
	private boolean checkPermissions(Player sender, boolean allowReloadNode) {
		// usedefault was set by setupPermissions when no Permissions plugin was usable;
		// permissionHandler is only consulted when it is false.
		if (!this.usedefault) {
			// && binds tighter than ||, so "cbtp.admin" grants access whatever allowReloadNode
			// is.
			if(allowReloadNode && permissionHandler.has(sender, "cbtp.reload") || 
					this.permissionHandler.has(sender, "cbtp.admin")){
				return true;
			}
			return false;
		} else {
			return sender.isOp();
		}
	}
}
