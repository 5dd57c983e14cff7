// Stand-in for a Bukkit server's world (implements org.bukkit.World), written for this project's tests and local runs.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;

/** The one world, "world". Effects are printed as "[world effect] SMOKE 50 at ..." and kept in effects(). */
public class StandInWorld implements World {
    private final List<String> effects = new ArrayList<>();

    @Override
    public String getName() {
        return "world";
    }

    /**
     * Only records and prints the effect, unlike Bukkit, which shows it to nearby players.
     */
    @Override
    public void playEffect(Location location, Effect effect, int data) {
        String line = effect + " " + data + " at " + location;
        synchronized (effects) {
            effects.add(line);
        }
        System.out.println("[world effect] " + line);
    }

    /** Every effect played so far, as "EFFECT data at location". */
    public List<String> effects() {
        synchronized (effects) {
            return new ArrayList<>(effects);
        }
    }
}
