/*
 * Loads the plugin's YAML configuration into the shared settings object s1 and rebuilds the
 * connections table c1 from it. checkConfig writes defaults only for a file with no top-level
 * keys, then calls loadkeys, which cbTeleport also calls directly after reload and add. loadkeys
 * reads the settings values first, then writes any missing settings keys back and saves once. It
 * then sizes c1 from the single and two-sided sections, fills it, and finally passes each listed
 * air world to c1.
 */
package de.mg127.cbt;

import java.util.Iterator;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class Config {

	/**
	 * Owning plugin; its config, s1, c1 and log are all read or replaced here.
	 */
	private cbTeleport plugin;

	public Config(cbTeleport instance) {
		this.plugin = instance;
	}

	public void checkConfig() {
		FileConfiguration con = plugin.getConfig();
		// An empty file gets its default values copied in and saved before any key is read; a file
		// with at least one key is left as is, and gaps under settings are filled later in
		// loadkeys.
		if (con.getKeys(false).isEmpty()) {
			// copy default values, if the values are missing
			con.options().copyDefaults(true);
			plugin.saveConfig();
		}
		loadkeys();
	}

	public void loadkeys() {
		FileConfiguration con = plugin.getConfig();
		// Keys read without a second argument fall back to the configuration's default value or to
		// false or 0. The values written further down for missing keys reach s1 only on the next
		// call to loadkeys.
		plugin.s1.fallDamage = con.getBoolean("settings.fallDamage", false);
		plugin.s1.Bubble = con.getBoolean("settings.Bubble", true);
		plugin.s1.airBlockType = con.getInt("settings.BlockType");
		plugin.s1.airfalling = con.getBoolean("settings.falling", true);
		plugin.s1.ceilingBlock = con.getBoolean("settings.ceilingBlock");
		plugin.s1.suppressBWarn = con.getBoolean("settings.suppressBorderWarning", false);
		plugin.s1.light = con.getBoolean("settings.light");
		plugin.s1.toGround = con.getBoolean("settings.toGround", false);
		plugin.s1.toTheSurface = con.getBoolean("settings.toTheSurface", false);
		plugin.s1.advancedSearch = con.getBoolean("settings.advancedSearch", true);
		plugin.s1.bedrockceilingdepart = con.getInt("settings.bedrock.ceiling.depart");
		plugin.s1.bedrockceilingarrival = con.getInt("settings.bedrock.ceiling.arrival");
		plugin.s1.bedrockbottomdepart = con.getInt("settings.bedrock.bottom.depart");
		plugin.s1.bedrockbottomarrival = con.getInt("settings.bedrock.bottom.arrival");
		plugin.s1.airceilingdepart = con.getInt("settings.air.ceiling.depart");
		plugin.s1.airceilingarrival = con.getInt("settings.air.ceiling.arrival");
		plugin.s1.airbottomdepart = con.getInt("settings.air.bottom.depart");
		plugin.s1.airbottomarrival = con.getInt("settings.air.bottom.arrival");

		// add missing settings with their defaults
		// This assumes a "settings" section exists; checkConfig copies defaults first only when
		// the file has no top-level keys.
		Set<String> allSettings = con.getConfigurationSection("settings").getKeys(false);
		// Set when any default is added, so the file is saved at most once per load.
		boolean changedConfig = false;
		if (!allSettings.contains("falling")) {
			changedConfig = true;
			con.set("settings.falling", true);
		}
		if (!allSettings.contains("Bubble")) {
			changedConfig = true;
			con.set("settings.Bubble", true);
		}
		if (!allSettings.contains("BlockType")) {
			changedConfig = true;
			con.set("settings.BlockType", 20);
		}
		if (!allSettings.contains("ceilingBlock")) {
			changedConfig = true;
			con.set("settings.ceilingBlock", false);
		}
		if (!allSettings.contains("fallDamage")) {
			changedConfig = true;
			con.set("settings.fallDamage", false);
		}
		if (!allSettings.contains("light")) {
			changedConfig = true;
			con.set("settings.light", false);
		}
		if (!allSettings.contains("suppressBorderWarning")) {
			changedConfig = true;
			con.set("settings.suppressBorderWarning", false);
		}

		if (!allSettings.contains("toGround")) {
			changedConfig = true;
			con.set("settings.toGround", false);
		}
		if (!allSettings.contains("toTheSurface")) {
			changedConfig = true;
			con.set("settings.toTheSurface", false);
		}
		if (!allSettings.contains("advancedSearch")) {
			changedConfig = true;
			con.set("settings.advancedSearch", true);
		}
		if (changedConfig) {
			plugin.saveConfig();
		}

		//Connections
		// make sure, connections are filled correctly
		int i = 0, j = 0;
		boolean ignoreTwinCon = false;
		boolean ignoreSoloCon = false;
		Set<String> soloCon = null;
		Set<String> twinCon = null;
		// A missing key, or one whose value is the text "null", is no section and counts as empty.
		if (con.getConfigurationSection("singleConnections") == null) {
			ignoreSoloCon = true;
		} else {
			soloCon = con.getConfigurationSection("singleConnections").getKeys(
					false);
		}

		if (con.getConfigurationSection("twoSidedConnections") == null) {
			ignoreTwinCon = true;
		} else {
			twinCon = con.getConfigurationSection("twoSidedConnections")
					.getKeys(false);
		}

		// Each single entry takes one slot and each two-sided entry two, one per direction; for
		// example 3 single and 2 two-sided entries give 7 slots.
		int listcount = 0;
		if (!ignoreSoloCon) {
			listcount = soloCon.size();
		}
		if (!ignoreTwinCon) {
			listcount += (twinCon.size() * 2);
		}
		// change list size
		plugin.c1 = new connections(listcount);

		// fill in the connections lists
		if (!ignoreSoloCon) {
			Iterator<String> item = soloCon.iterator();
			while (item.hasNext()) {
				String temp = "singleConnections." + item.next();
				double dm = con.getDouble(temp + ".dm");
				// A near-zero modifier is only logged; the entry is still stored with that dm.
				if (dm < 1E-6 && dm > -1E-6) {
					plugin.log.severe("[cbtp]: distancemodifier equal or near zero");
				}
				// A cob value containing c, such as ceiling, marks the ceiling side; anything else
				// marks the bottom side.
				plugin.c1.connection[i] = new connect(con.getString(temp
						+ ".from.world"), con
						.getString(temp + ".from.cob").contains("c"), true, con
						.getString(temp + ".to.world"), con.getString(
						temp + ".to.cob").contains("c"), true, dm);
				i++;
			}
		}
		// Two-sided entries fill the slots after the single ones, while i keeps the single count
		// for the log below.
		j = i;
		if (!ignoreTwinCon) {
			Iterator<String> item = twinCon.iterator();
			while (item.hasNext()) {
				String temp = "twoSidedConnections." + item.next();
				// An entry without dest stops the loop, so it and all later two-sided entries are
				// skipped and their slots stay null.
				if (con.getString(temp + ".dest") == null) {
					plugin.log
							.severe("[cbtp]:wrong format for twoSidedConnection!");
					break;
				} else {
					double dm = con.getDouble(temp + ".dm");
					double dm2;
					// The reverse link uses the reciprocal modifier, so dm 8 outward gives 0.125
					// back; near zero the reverse falls back to 1 while the forward link keeps the
					// raw dm.
					if (!(dm > 1E-6) && !(dm < -1E-6)) {
						dm2 = 1;
						plugin.log.severe("[cbtp]: "
								+ "distancemodifier equal or near zero");
					} else {
						dm2 = 1/dm;
					}
					// substring(20) drops the 20-character prefix "twoSidedConnections." and
					// leaves the key, a world name. The key world is always the bottom side and
					// dest the ceiling side, and the second link runs the other way.
					plugin.c1.connection[j] = new connect(temp.substring(20),
							false, true,
							con.getString(temp + ".dest"), true, true, dm);
					plugin.c1.connection[j+1] = new connect(
							con.getString(temp + ".dest"), 
							true, true, temp.substring(20), false, true, dm2); //remove two-sided from temp
					j++;
					j++;
				}
			}
		}
		plugin.log.info("[cbtp]: found " + i + " single-sided connections");
		// Each two-sided entry filled two slots, so j - i is halved: with 3 single and 2 two-sided
		// entries, i is 3, j is 7 and 2 is logged.
		plugin.log.info("[cbtp]: found " + ((j - i) / 2)
				+ " double connections");
		// turn all cob on the world to air
		String tworld = null;
		// Runs only when airworlds exists and is not the literal text null; within it, ceiling and
		// bottom are handled independently.
		if (!con.getString("airworlds", "null").equals("null")) {
			if (con.getConfigurationSection("airworlds").getKeys(false).contains("ceiling")
					&& !con.getString("airworlds.ceiling", "null").equals(
							"null")) {
				Iterator<String> item = con.getConfigurationSection("airworlds.ceiling")
						.getKeys(false).iterator();
				while (item.hasNext()) {
					// Each value under the list is a world name, passed with true for ceiling and
					// false for bottom.
					tworld = con.getString("airworlds.ceiling." + item.next());
					this.plugin.c1.setTypeToAir(tworld, true);
				}
			}
			if (con.getConfigurationSection("airworlds").getKeys(false).contains("bottom")
					&& !con.getString("airworlds.bottom", "null").equals(
							"null")) {
				Iterator<String> item = con.getConfigurationSection(
						"airworlds.bottom").getKeys(false).iterator();
				while (item.hasNext()) {
					tworld = con.getString("airworlds.bottom." + item.next());
					this.plugin.c1.setTypeToAir(tworld, false);
				}
			}
		}
	}
}
