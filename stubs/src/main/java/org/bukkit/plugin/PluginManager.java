// Stand-in for the Paper API: loads, enables and disables plugins, and hands events to their handlers.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import com.comphenix.protocol.ProtocolLibrary;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, Class<?> type, boolean ignoreCancelled) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Reads plugin.yml from the jar (or, with no jar, from the class path), creates the main class and gives it its
     * name, its data folder plugins/&lt;name&gt;/ under the server's root and its commands.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader parent = getClass().getClassLoader();
        // A null jar reads the plugin from this class's own class path; Bukkit's loader requires a
        // plugin jar file.
        ClassLoader loader = jar == null ? parent : new URLClassLoader(new URL[] {jar.toURI().toURL()}, parent);
        URL descriptor = jar == null ? loader.getResource("plugin.yml") : ((URLClassLoader) loader).findResource("plugin.yml");
        if (descriptor == null) throw new IllegalArgumentException("no plugin.yml in " + (jar == null ? "the class path" : jar));
        Map<String, Object> description;
        try (InputStream in = descriptor.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((key, value) -> {
                Object usage = value instanceof Map<?, ?> m ? m.get("usage") : null;
                commands.put(String.valueOf(key), new PluginCommand(String.valueOf(key), usage == null ? null : usage.toString()));
            });
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(server.getRoot(), "plugins/" + name), commands);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        // An exception from onEnable propagates to the caller, whereas Bukkit catches and logs it.
        plugin.onEnable();
    }

    /** Calls onDisable, then drops the plugin's tasks, handlers, packet listeners and commands. */
    public void disablePlugin(JavaPlugin plugin) {
        try {
            plugin.onDisable();
        } finally {
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
            ProtocolLibrary.getProtocolManager().removePacketListeners(plugin);
            plugins.remove(plugin);
        }
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : new ArrayList<>(plugins)) disablePlugin(plugin);
    }

    public PluginCommand getCommand(String name) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(name.toLowerCase());
            if (command != null) return command;
        }
        return null;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned here; Bukkit also registers the listener class's own
        // non-public EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            Class<?> type = method.getParameterTypes()[0];
            if (Event.class.isAssignableFrom(type)) handlers.add(new Handler(plugin, listener, method, type, annotation.ignoreCancelled()));
        }
    }

    /** Runs each handler whose event type matches, skipping ignoreCancelled handlers once the event is cancelled. */
    public void callEvent(Event event) {
        // Handlers run in registration order; Bukkit runs them by EventPriority, from lowest to
        // monitor.
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.type.isInstance(event)) continue;
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName(),
                        e instanceof InvocationTargetException ite ? ite.getCause() : e);
            }
        }
    }
}
