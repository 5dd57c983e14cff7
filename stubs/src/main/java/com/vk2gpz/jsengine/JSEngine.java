// Stand-in for the JSEngine plug-in (com.vk2gpz.jsengine.JSEngine), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package com.vk2gpz.jsengine;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public final class JSEngine {
    private JSEngine() {
    }

    /** A new Nashorn JavaScript engine (nashorn-core). */
    public static ScriptEngine getEngine() {
        return new NashornScriptEngineFactory().getScriptEngine();
    }
}
