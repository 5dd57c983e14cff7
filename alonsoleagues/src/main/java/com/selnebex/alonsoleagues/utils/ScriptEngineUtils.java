/*
 * Finds a JavaScript ScriptEngine by trying each name in the engines map through the standard
 * javax.script lookup, first with a default ScriptEngineManager and then with one built on a null
 * class loader, stopping at the first engine found. If every attempt fails, the engine from the
 * enabled JSEngine plugin is returned; otherwise guidance, or the caller's own lines, is logged
 * and null is returned. Failure reports are framed by a shared separator line.
 */
package com.selnebex.alonsoleagues.utils;

import com.vk2gpz.jsengine.JSEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.bukkit.Bukkit;

/**
 * Looks up a JavaScript engine by several names, falling back to the JSEngine plugin
 * and telling the admin what to install if none is available.
 */
public class ScriptEngineUtils {

    /**
     * Only the keys are read, as names for getEngineByName; being a HashMap, the order they are
     * tried follows hashing, not the order of the puts.
     */
    private static HashMap<String,Boolean> engines = new HashMap<String,Boolean>() {{
        put("JavaScript",false);
        put("js",false);
        put("nashorn",false);
        put("graal.js",false);
    }};

    /**
     * Same as the four-argument form with no prefix, debug off, the opening separator printed at
     * once and the built-in failure text.
     */
    public static ScriptEngine getScriptEngine() {
        return getScriptEngine("",false,true,null);
    }

    public static ScriptEngine getScriptEngine(final boolean debugEnabled) {
        return getScriptEngine("",debugEnabled,true,null);
    }

    /**
     * When sendFirstLine is false, the opening separator is deferred until the first failure, so a
     * clean first lookup prints no frame. A non-null failMessage replaces the built-in guidance.
     */
    public static ScriptEngine getScriptEngine(final String prefix, final boolean debugEnabled, final boolean sendFirstLine, @Nullable List<String> failMessage) {
        ScriptEngine engine = null;
        boolean lineSent = false;
        if(sendFirstLine) {
            lineSent = true;
            LocalUtils.log("&c===========================================================================================");
        }
        // Each name gets up to two attempts; a break from either leaves engine set and skips the
        // remaining names.
        for(Map.Entry<String,Boolean> entry : engines.entrySet()) {
            try {
                ScriptEngineManager mgr = new ScriptEngineManager();
                engine = mgr.getEngineByName(entry.getKey());
                // getEngineByName returns null for an unknown name, so the null is turned into an
                // exception to reach the same fallback path as a real failure.
                if(engine == null) {
                    throw new NullPointerException(entry.getKey() + " engine not found! First method.");
                }else{
                    LocalUtils.logp(prefix, AlonsoUtils.first+"Engine '" + entry.getKey() + "' (1) recognized: " + AlonsoUtils.second + engine);
                    break;
                }
            }catch(Throwable e) {
                if(!lineSent) {
                    LocalUtils.log("&c===========================================================================================");
                    lineSent = true;
                }
                LocalUtils.log("&c" + prefix + "Failed to load '" + entry.getKey() + "' (1)." + (debugEnabled?" You'll see an error because of debug mode.":""));
                if(debugEnabled) {
                    e.printStackTrace();
                }
                LocalUtils.log("&c===========================================================================================");
                try {
                    // Retry without the context class loader
                    ScriptEngineManager mgr = new ScriptEngineManager(null);
                    // A manager built with a null loader only sees engine factories visible to the
                    // bootstrap class loader, giving a second lookup path when the default one
                    // found nothing.
                    engine = mgr.getEngineByName(entry.getKey());
                    if(engine == null) {
                        throw new NullPointerException(entry.getKey() + " engine not found! Second method.");
                    }else{
                        LocalUtils.logp(prefix, AlonsoUtils.first+"Engine '" + entry.getKey() + "' (2) recognized: " + AlonsoUtils.second + engine);
                        break;
                    }
                }catch(Throwable e2) {
                    LocalUtils.log("&c" + prefix + "Failed to load '" + entry.getKey() + "' (2)." + (debugEnabled?" You'll see an error because of debug mode.":""));
                    if(debugEnabled) {
                        e2.printStackTrace();
                    }
                    LocalUtils.log("&c===========================================================================================");
                }
            }
        }
        // Engine is still null here only when both attempts failed for every name.
        if(engine == null) {
            if(Bukkit.getPluginManager().isPluginEnabled("JSEngine")) {
                LocalUtils.log("JSEngine found! Getting and assigning JavaScript engine..");
                // This engine is returned directly, without the success log used for the built-in
                // lookups.
                return JSEngine.getEngine();
            }else{
                if(failMessage == null) {
                    LocalUtils.log("&c" + prefix + "&cBackup alternatives failed to start. Your system doesn't have requirements");
                    LocalUtils.log("&c" + prefix + "&cto run JavaScript expressions. If the plugin needs to parse javascript");
                    LocalUtils.log("&c" + prefix + "&cexpressions to work the plugin might be disabled after this message.");
                    LocalUtils.log("&c" + prefix + "&cAs first alternative, you can try installing the plugin called MomoJS. MomoJS");
                    LocalUtils.log("&c" + prefix + "&cwill add javascript engine again to your server and make this plugin work.");
                    LocalUtils.log("&c" + prefix + "&cDownload latest version here: https://downloads.example/MomoJS");
                    LocalUtils.log("&c" + prefix + "&cAs second alternative, you can try installing the plugin called JSEngine. JSEngine");
                    LocalUtils.log("&c" + prefix + "&cis a wrapper for Nashron JavaScript engine that allows plugins to access");
                    LocalUtils.log("&c" + prefix + "&cJavaScript engine even if the system doesn't have it. This is");
                    LocalUtils.log("&c" + prefix + "&cjust an alternative and might not work in all cases. Download the plugin");
                    LocalUtils.log("&c" + prefix + "&cdirectly from: https://downloads.example/JSEngine");
                    LocalUtils.log("&c" + prefix + "&cOnce downloaded, copy it to plugin folder and restart your server.");
                    LocalUtils.log("&c" + prefix + "&cContact the developer if you think this is an error.");
                    LocalUtils.log("&c===========================================================================================");
                }else{
                    for(String line : failMessage) {
                        LocalUtils.log("&c" + prefix + LocalUtils.colorize(line));
                    }
                    // An empty custom list logs nothing, not even the closing separator.
                    if(!failMessage.isEmpty()) {
                        LocalUtils.log("&c===========================================================================================");
                    }
                }
            }
        }
        // Null here means no engine was found and JSEngine is not enabled, so callers must handle
        // it.
        return engine;
    }

}
