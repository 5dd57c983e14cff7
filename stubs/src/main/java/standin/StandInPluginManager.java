// Stand-in for a Bukkit server's plug-in manager (implements org.bukkit.plugin.PluginManager), written for this project's tests and local runs.
package standin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-ins (in load order), their event handlers and the registered permissions. */
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    synchronized void add(JavaPlugin plugin) {
        if (plugins.containsKey(plugin.getName())) {
            throw new IllegalArgumentException("A plug-in named " + plugin.getName() + " is already loaded");
        }
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Enables the plug-in (onEnable); an exception there is logged and leaves it disabled. */
    public void enablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.isEnabled()) {
            return;
        }
        server.log("Enabling " + plugin.getDescription().getFullName());
        try {
            // No PluginEnableEvent is called once onEnable has run, unlike Bukkit, which calls
            // one.
            javaPlugin.setEnabled(true);
        } catch (Throwable e) {
            server.log("ERROR: Error occurred while enabling " + plugin.getDescription().getFullName());
            e.printStackTrace();
            disablePlugin(plugin);
            return;
        }
        if (!javaPlugin.isEnabled()) {
            server.log(plugin.getName() + " disabled itself while enabling");
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (!javaPlugin.isEnabled()) {
            return;
        }
        server.log("Disabling " + plugin.getDescription().getFullName());
        try {
            javaPlugin.setEnabled(false);
        } catch (Throwable e) {
            server.log("ERROR: Error occurred while disabling " + plugin.getDescription().getFullName());
            e.printStackTrace();
        }
        // Only the plug-in's tasks and event handlers are released here, whereas Bukkit also calls
        // PluginDisableEvent and unregisters the plug-in's services and messaging channels.
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // This throws IllegalStateException, where Bukkit throws IllegalPluginAccessException
            // with the same message.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                server.log("ERROR: " + plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            HandlerList handlers = handlerListOf(parameters[0]);
            if (handlers == null) {
                // A missing handler list is logged here and only that method is skipped, whereas
                // Bukkit throws IllegalPluginAccessException out of registerEvents.
                server.log("ERROR: " + plugin.getDescription().getFullName() + ": unable to find a handler list for event "
                        + parameters[0].getName() + ". Static getHandlerList method required!");
                continue;
            }
            handlers.register(new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /** The HandlerList from the static getHandlerList() of the event class or its nearest superclass that has one. */
    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void callEvent(Event event) {
        // Only the synchronous case is checked. Bukkit also throws IllegalStateException when an
        // asynchronous event is called from the main thread or from inside synchronized code.
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            if (!registered.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registered.callEvent(event);
            } catch (Throwable e) {
                server.log("ERROR: Could not pass event " + event.getEventName() + " to " + registered.getPlugin().getDescription().getFullName());
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void addPermission(Permission permission) {
        String name = permission.getName().toLowerCase();
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        permissions.put(name, permission);
    }

    @Override
    public synchronized Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }
}
