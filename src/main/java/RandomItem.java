/*
 * Bukkit plugin that, once a player starts it by command, gives every non-spectator online player
 * random item stacks at a fixed interval. onEnable builds the pool of items once. onCommand reads
 * subcommands that set the interval, the per-run item count and the per-stack amount cap, or that
 * start and stop the giving. Start schedules a repeating main-thread task that reads those shared
 * fields on each run. Stop only clears the flag, and the task cancels itself on its next run.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RandomItem extends JavaPlugin {

    /**
     * Set true only after a task has been scheduled, and cleared by stop; the running task checks
     * it on every run, so clearing it is enough to end the giving.
     */
    private boolean isRunning = false;
    /**
     * Read only when a task is scheduled, so a change made while running takes effect at the next
     * start, not on the current timer.
     */
    private int timeInterval = 10; // 默认时间间隔为10秒
    /**
     * Read on every run, so a change applies from the next interval; it must stay at least 1
     * because it is used as a Random.nextInt bound.
     */
    private int itemCount = 1; // 默认给玩家的物品数量为1个
    /**
     * Also a nextInt bound read on every run; the number subcommand rejects values below 1.
     */
    private int maxItemNumber = 1; // 默认单物品上限为1
    /**
     * One stack per material, shared across runs: each pick overwrites the amount of the list's
     * stack before handing it to a player.
     */
    private List<ItemStack> items = new ArrayList<>(); // 存储所有物品的列表
    /**
     * Compared by identity inside the task so a task left over from an earlier start can tell it
     * has been replaced.
     */
    private BukkitRunnable timer; // The task of the last start

    @Override
    public void onEnable() {
        // 在插件启用时执行的操作
        loadAllItems(); // 加载所有物品
        getLogger().info("RandomItemPlugin has been enabled!");
    }

    @Override
    public void onDisable() {
        // 在插件禁用时执行的操作
        getLogger().info("RandomItemPlugin has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command blocks are refused because the replies and titles below need a
        // Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command!");
            return false;
        }

        Player player = (Player) sender;

        // Only this command name is handled; any other command routed here falls through to return
        // false.
        if (cmd.getName().equalsIgnoreCase("RandomItem")) {
            if (args.length < 1) {
                // 如果没有指定子命令，显示帮助信息
                sendHelpMessage(player);
                return true;
            }

            // Lowercasing makes subcommands case-insensitive, e.g. START and Start both match
            // start.
            switch (args[0].toLowerCase()) {
                case "start":
                    if (!isRunning) {
                        // 启动RandomItemPlugin
                        startRandomItems(player);
                        isRunning = true;
                        player.sendTitle(ChatColor.GREEN + "RandomItem Start", "Time Interval: " + timeInterval + " seconds");
                        Bukkit.broadcastMessage(ChatColor.GREEN + "RandomItem has started!");
                    } else {
                        // 如果RandomItemPlugin已经在运行，发送提示
                        player.sendMessage("RandomItem is already running!");
                    }
                    break;
                case "time":
                    if (args.length < 2) {
                        // 如果没有指定时间间隔参数，发送用法提示
                        player.sendMessage("Usage: /RandomItem time <timeInSeconds>");
                        // Returning false makes Bukkit also show the command's usage text, in
                        // addition to the message above.
                        return false;
                    }
                    try {
                        // Non-numeric input such as abc, and values beyond int range, throw
                        // NumberFormatException and leave the interval unchanged.
                        int newInterval = Integer.parseInt(args[1]);
                        // Zero and negatives are refused; break still returns true, so no usage
                        // text follows.
                        if (newInterval < 1) {
                            player.sendMessage("Invalid time format! Please enter a positive number.");
                            break;
                        }
                        timeInterval = newInterval;
                        player.sendMessage("Time interval set to " + timeInterval + " seconds.");
                    } catch (NumberFormatException e) {
                        player.sendMessage("Invalid time format! Please enter a valid number.");
                    }
                    break;
                case "item":
                    if (args.length < 2) {
                        // 如果没有指定物品数量参数，发送用法提示
                        player.sendMessage("Usage: /RandomItem item <itemCount>");
                        return false;
                    }
                    try {
                        int newItemCount = Integer.parseInt(args[1]);
                        if (newItemCount < 1) {
                            player.sendMessage("Invalid item count format! Please enter a positive number.");
                            break;
                        }
                        itemCount = newItemCount;
                        player.sendMessage("Item count set to " + itemCount + ".");
                    } catch (NumberFormatException e) {
                        player.sendMessage("Invalid item count format! Please enter a valid number.");
                    }
                    break;
                case "number":
                    if (args.length < 2) {
                        // 如果没有指定单物品上限参数，发送用法提示
                        player.sendMessage("Usage: /RandomItem number <maxItemNumber>");
                        return false;
                    }
                    try {
                        int newMaxItemNumber = Integer.parseInt(args[1]);
                        if (newMaxItemNumber < 1) {
                            player.sendMessage("Invalid max item number format! Please enter a positive number.");
                            break;
                        }
                        maxItemNumber = newMaxItemNumber;
                        player.sendMessage("Max item number set to " + maxItemNumber + ".");
                    } catch (NumberFormatException e) {
                        player.sendMessage("Invalid max item number format! Please enter a valid number.");
                    }
                    break;
                case "stop":
                    if (isRunning) {
                        // 停止RandomItemPlugin
                        isRunning = false;
                        // Times are in ticks: half a second fade-in, 3.5 seconds shown, one second
                        // fade-out.
                        player.sendTitle(ChatColor.RED + "RandomItem Stop", "", 10, 70, 20);
                        Bukkit.broadcastMessage(ChatColor.RED + "RandomItem has stopped!");
                    } else {
                        // 如果RandomItemPlugin已经是停止状态，发送提示
                        player.sendMessage("RandomItem is not running!");
                    }
                    break;
                case "help":
                    // 显示帮助信息
                    sendHelpMessage(player);
                    break;
                default:
                    // 如果子命令不被识别，显示帮助信息
                    sendHelpMessage(player);
                    // An unknown subcommand shows the help and also returns false, so Bukkit adds
                    // its usage text.
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs once from onEnable; calling it again would add each material a second time and double
     * its chance of being picked.
     */
    private void loadAllItems() {
        // 遍历所有的Material枚举值，并将对应的ItemStack添加到列表中
        for (Material material : Material.values()) {
            // 排除不能作为物品的特殊方块，例如空气
            if (material.isItem() && !material.isLegacy() && !material.isAir()) {
                // Items, non-legacy entries and non-air entries are kept, so a pick never yields
                // air or a legacy alias.
                items.add(new ItemStack(material));
            }
        }
    }

    /**
     * The period is timeInterval times 20 ticks, e.g. 10 seconds gives 200 ticks, with no initial
     * delay.
     */
    private void startRandomItems(final Player player) {
        // 创建定时任务，每个时间间隔向非旁观者玩家分别发放随机物品
        (timer = new BukkitRunnable() {
            @Override
            public void run() {
                // When stopped or replaced by a later start, the task cancels itself here, up to
                // one interval after the command.
                if (isRunning && timer == this) {
                    // A fresh generator per run; all players in this run share it.
                    Random random = new Random();

                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                        // Spectators are skipped and get nothing that round.
                        if (onlinePlayer.getGameMode() != GameMode.SPECTATOR) {
                            // 随机给每个非旁观者玩家1到itemCount个随机物品，每个物品数量在1到maxItemNumber之间
                            int randomItemCount = random.nextInt(itemCount) + 1;

                            // With itemCount 3 a player gets 1 to 3 picks, and with maxItemNumber
                            // 5 each pick is a stack of 1 to 5. Picks are independent, so the same
                            // material can come up twice.
                            for (int i = 0; i < randomItemCount; i++) {
                                // 从物品列表中随机选择一个物品
                                ItemStack randomItem = items.get(random.nextInt(items.size()));

                                // 设置物品的数量在1到maxItemNumber之间
                                randomItem.setAmount(random.nextInt(maxItemNumber) + 1);

                                // 添加物品到玩家的物品栏
                                onlinePlayer.getInventory().addItem(randomItem);
                            }
                        }
                    }
                } else {
                    // 如果RandomItemPlugin被停止，取消任务
                    cancel();
                }
            }
        }).runTaskTimer(this, 0L, timeInterval * 20L); // 每秒20个tick
    }

    /**
     * Called for no arguments, for help and for unknown subcommands, and lists every subcommand
     * with its argument.
     */
    private void sendHelpMessage(Player player) {
        // 显示帮助信息
        player.sendMessage(ChatColor.GREEN + "RandomItem Help:");
        player.sendMessage(ChatColor.YELLOW + "/RandomItem start" + ChatColor.WHITE + " - Start the RandomItem plugin.");
        player.sendMessage(ChatColor.YELLOW + "/RandomItem stop" + ChatColor.WHITE + " - Stop the RandomItem plugin.");
        player.sendMessage(ChatColor.YELLOW + "/RandomItem time <timeInSeconds>" + ChatColor.WHITE + " - Set the time interval for giving random items.");
        player.sendMessage(ChatColor.YELLOW + "/RandomItem item <itemCount>" + ChatColor.WHITE + " - Set the number of items to give to players each time.");
        player.sendMessage(ChatColor.YELLOW + "/RandomItem number <maxItemNumber>" + ChatColor.WHITE + " - Set the maximum number of each item that may be given to each player.");
    }

}
