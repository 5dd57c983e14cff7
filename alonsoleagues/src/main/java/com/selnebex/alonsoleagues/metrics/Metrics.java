/*
 * Thin wrapper over bstats-bukkit. The constructor starts bStats for the plugin under the given
 * service id, and addCustomChart passes charts straight to it. The nested SimplePie and
 * AdvancedPie only forward their arguments to the library's charts, so callers can name them
 * through this class.
 */
package com.selnebex.alonsoleagues.metrics;

import java.util.Map;
import java.util.concurrent.Callable;

import org.bstats.charts.CustomChart;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics for the plugin, on the bstats-bukkit library.
 */
public class Metrics {

    private org.bstats.bukkit.Metrics metrics;

    public Metrics(JavaPlugin plugin, int serviceId) {
        metrics = new org.bstats.bukkit.Metrics(plugin, serviceId);
    }

    public void addCustomChart(CustomChart chart) {
        metrics.addCustomChart(chart);
    }

    public static class SimplePie extends org.bstats.charts.SimplePie {
        public SimplePie(String chartId, Callable<String> callable) {
            super(chartId, callable);
        }
    }

    public static class AdvancedPie extends org.bstats.charts.AdvancedPie {
        public AdvancedPie(String chartId, Callable<Map<String, Integer>> callable) {
            super(chartId, callable);
        }
    }
}
