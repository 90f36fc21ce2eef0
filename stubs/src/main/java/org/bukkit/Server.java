// Stand-in for a Minecraft server, which is not rebuilt here: it loads the plug-in through its
// plugin.yml, sends it the commands typed on standard input as `<sender> <command> [args...]`
// and runs the scheduled tasks at 20 ticks a second, all on one thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface that server software implements, this is a concrete
 * class that also dispatches commands and runs the scheduled tasks itself.
 */
public class Server {

    public final List<String> consoleSaw = new ArrayList<>();
    private final CommandSender console = message -> {
        consoleSaw.add(message);
        System.out.println("[console] " + message);
    };
    private final Map<String, Player> players = new LinkedHashMap<>();
    /** Each task's next tick to run and its period. */
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private Map<String, Map<String, Object>> commands;
    private JavaPlugin plugin;
    private long ticks;

    /** Each player is `name` or `name:GAMEMODE`. */
    public Server(String... players) {
        for (String player : players) {
            String[] parts = player.split(":");
            GameMode gameMode = parts.length > 1 ? GameMode.valueOf(parts[1].toUpperCase()) : GameMode.SURVIVAL;
            this.players.put(parts[0], new Player(parts[0], gameMode));
        }
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: [%3$s] %5$s%n");
        Server server = new Server(args);
        server.load();
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        mainThread.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            String command = line;
            mainThread.submit(() -> server.dispatch(command)).get();
        }
        mainThread.submit(server::disable).get();
        mainThread.shutdownNow();
    }

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs `<sender> <command> [args...]`, the sender being `console` or an online player's name. */
    public void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
        if (sender == null || words.length < 2) {
            System.out.println("No such sender, or no command");
            return;
        }
        String label = words[1].startsWith("/") ? words[1].substring(1) : words[1];
        for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
            if (command.getKey().equalsIgnoreCase(label)) {
                String[] args = Arrays.copyOfRange(words, 2, words.length);
                // No permission check is made before onCommand. A real server tests the command's
                // permission first.
                if (!plugin.onCommand(sender, new Command(command.getKey()), label, args)) {
                    sender.sendMessage(((String) command.getValue().get("usage")).replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /** The first run comes on a later tick, never inside this call. */
    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {ticks + Math.max(1, delay), period});
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
                if (!task.getKey().isCancelled() && task.getValue()[0] == ticks) {
                    task.getValue()[0] += task.getValue()[1];
                    task.getKey().run();
                }
            }
            tasks.keySet().removeIf(BukkitRunnable::isCancelled);
        }
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public void broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }
}
