import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Drives the plug-in through its plugin.yml and the server stand-in in stubs/. */
class RandomItemTest {

    private static final String USAGE = "message: /randomitem [start|stop|time <seconds>|item <count>|number <max>|help]";
    private static final String START_TITLE = "title: §aRandomItem Start | Time Interval: 10 seconds";
    private static final String STARTED = "message: §aRandomItem has started!";
    private static final String STOPPED = "message: §cRandomItem has stopped!";
    private static final Logger LOG = Logger.getLogger("RandomItem");
    /**
     * Static, so log output from every test gathers here; the log test only checks that the text
     * is contained.
     */
    private static final ByteArrayOutputStream LOGGED = new ByteArrayOutputStream();
    private static final StreamHandler HANDLER = new StreamHandler(LOGGED, new SimpleFormatter());

    /**
     * Notch is a spectator. The constructor points Bukkit at this server, so the plug-in's Bukkit
     * calls reach the newest instance.
     */
    private final Server server = new Server("Steve", "Alex", "Notch:SPECTATOR");
    private final Player steve = server.getPlayer("Steve");
    private final Player alex = server.getPlayer("Alex");
    private final Player notch = server.getPlayer("Notch");

    static {
        // Added once, when the class loads, so the handler is not added again for each test.
        LOG.addHandler(HANDLER);
    }

    @BeforeEach
    void load() throws Exception {
        server.load();
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.dispatch(line);
        }
    }

    /** What the player got since the last call. */
    private List<ItemStack> take(Player player) {
        List<ItemStack> items = new ArrayList<>(player.getInventory().items);
        player.getInventory().items.clear();
        return items;
    }

    @Test
    void enableAndDisableAreLogged() {
        server.disable();
        // StreamHandler buffers its output, so without the flush LOGGED may not yet hold the
        // records.
        HANDLER.flush();
        assertTrue(LOGGED.toString().contains("RandomItemPlugin has been enabled!"));
        assertTrue(LOGGED.toString().contains("RandomItemPlugin has been disabled!"));
    }

    @Test
    void helpComesForNoArgumentHelpAndAnUnknownSubcommandWithTheUsage() {
        // Covers a bare command, a mixed-case label matched case-insensitively, and a slash prefix
        // with an unknown subcommand.
        run("Steve randomitem", "Alex RandomItem help", "Notch /randomitem jump");
        assertEquals("message: §aRandomItem Help:", steve.seen.get(0));
        assertEquals(6, steve.seen.size());
        assertEquals(steve.seen, alex.seen);
        List<String> helpAndUsage = new ArrayList<>(steve.seen);
        helpAndUsage.add(USAGE);
        // Notch sees the same help as the others, followed by the usage line.
        assertEquals(helpAndUsage, notch.seen);
    }

    @Test
    void startTitlesTheSenderAndBroadcastsOnce() {
        run("Steve randomitem start", "Steve randomitem start");
        assertEquals(List.of(START_TITLE, STARTED, "message: RandomItem is already running!"), steve.seen);
        assertEquals(List.of(STARTED), alex.seen);
        // The console records broadcasts without the "message: " prefix.
        assertEquals(List.of("§aRandomItem has started!"), server.consoleSaw);
    }

    @Test
    void eachRoundGivesNonSpectatorsRandomItemsEveryInterval() {
        run("Steve randomitem item 3", "Steve randomitem number 5", "Steve randomitem start");
        Set<Integer> draws = new HashSet<>();
        Set<Integer> amounts = new HashSet<>();
        Set<Material> materials = new HashSet<>();
        // One tick brings the first round. Each loop then waits 199 ticks and checks that nothing
        // came early. One more tick makes 200 ticks, which is 10 seconds at 20 ticks a second.
        server.tick(1);
        for (int round = 0; round < 20; round++) {
            for (Player player : List.of(steve, alex)) {
                List<ItemStack> items = take(player);
                draws.add(items.size());
                for (ItemStack item : items) {
                    amounts.add(item.getAmount());
                    materials.add(item.getType());
                }
            }
            assertTrue(notch.getInventory().items.isEmpty());
            server.tick(199);
            assertTrue(steve.getInventory().items.isEmpty());
            server.tick(1);
        }
        // 40 random draws are expected to hit every stack count from 1 to 3 and every amount from
        // 1 to 5.
        assertEquals(Set.of(1, 2, 3), draws);
        assertEquals(Set.of(1, 2, 3, 4, 5), amounts);
        assertTrue(materials.size() > 1);
        assertTrue(materials.stream().allMatch(material -> material.isItem() && !material.isLegacy() && !material.isAir()));
    }

    @Test
    void stopEndsTheRoundsAtTheTasksNextRun() {
        // The first stop comes before any start, so it only gets "not running". The stop title has
        // an empty subtitle, so its line ends in "| ".
        run("Steve randomitem stop", "Steve randomitem start");
        server.tick(1);
        take(steve);
        run("Steve randomitem stop");
        server.tick(1000);
        assertTrue(steve.getInventory().items.isEmpty());
        assertEquals(List.of("message: RandomItem is not running!", START_TITLE, STARTED, "title: §cRandomItem Stop | ", STOPPED), steve.seen);
        assertEquals(List.of(STARTED, STOPPED), alex.seen);
        // Start, stop and start come in the same tick. Rounds fall on the next tick and 200 ticks
        // later, which gives 2 items in 400 ticks, so the stopped task adds nothing.
        run("Steve randomitem start", "Steve randomitem stop", "Steve randomitem start");
        server.tick(400);
        assertEquals(2, take(steve).size());
    }

    @Test
    void aNewIntervalTakesEffectAtTheNextStart() {
        // The running task keeps its 200-tick period. After the restart, rounds fall at +1, +41,
        // +81, +121 and +161, which gives 5 items in 200 ticks.
        run("Steve randomitem start", "Steve randomitem time 2");
        server.tick(200);
        assertEquals(1, take(steve).size());
        run("Steve randomitem stop");
        server.tick(200);
        run("Steve randomitem start");
        server.tick(200);
        assertEquals(5, take(steve).size());
        assertTrue(steve.seen.contains("title: §aRandomItem Start | Time Interval: 2 seconds"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"time", "item", "number"})
    void aMissingBadOrNonPositiveSettingIsRefusedAndTheOldValueStays(String setting) {
        // Each setting is tried with no value, with a value that is not a number and with zero,
        // then start is sent. The first round must still use the defaults: one stack holding one
        // item.
        run("Steve randomitem " + setting, "Steve randomitem " + setting + " x", "Steve randomitem " + setting + " 0",
                "Steve randomitem start");
        server.tick(1);
        assertTrue(steve.seen.get(0).startsWith("message: Usage: /RandomItem " + setting + " <"));
        assertEquals(USAGE, steve.seen.get(1));
        assertTrue(steve.seen.get(2).endsWith("Please enter a valid number."));
        assertTrue(steve.seen.get(3).endsWith("Please enter a positive number."));
        assertEquals(START_TITLE, steve.seen.get(4));
        List<ItemStack> items = take(steve);
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).getAmount());
    }

    @Test
    void theConsoleIsRefusedWithTheUsage() {
        run("console randomitem start");
        server.tick(1);
        // The console gets the raw usage text, without the player prefix.
        assertEquals(List.of("Only players can use this command!", USAGE.substring("message: ".length())), server.consoleSaw);
        assertTrue(steve.seen.isEmpty());
        assertTrue(steve.getInventory().items.isEmpty());
    }
}
