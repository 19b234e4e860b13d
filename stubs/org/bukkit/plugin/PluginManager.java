// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): the plug-ins by plugin.yml name, and the
// listeners' @EventHandler methods, called for each event of their parameter's type.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/** In the order they were added. */
	public Collection<Plugin> getPlugins() {
		return plugins.values();
	}

	/**
	 * plugin is ignored and handlers run in registration order, unlike Bukkit, which orders them
	 * by priority.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(new SimpleEntry<Listener, Method>(listener, method));
	}

	public void callEvent(Object event) {
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (!handler.getValue().getParameterTypes()[0].isInstance(event))
				continue;
			try {
				handler.getValue().invoke(handler.getKey(), event);
			} catch (ReflectiveOperationException e) {
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
						+ " to " + handler.getKey().getClass().getName(), e.getCause());
			}
		}
	}
}
