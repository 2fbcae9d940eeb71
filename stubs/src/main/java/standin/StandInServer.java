// Stand-in server (stubs/): loads the plug-in, runs the ticks, players, commands and the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import net.milkbowl.vault.economy.Economy;

/**
 * A stand-in Minecraft server: loads plug-ins (plugin.yml, main class, data folder
 * plugins/&lt;name&gt;, commands and permissions), runs the scheduler on ticks, dispatches events,
 * keeps players and their inventories, and provides an in-memory economy through the services
 * manager. Driven by console lines (see the README): {@link #main} reads them from standard input at
 * 20 ticks a second; tests call {@link #run} and {@link #tick} in-process.
 */
public final class StandInServer implements Server {
    private static final Pattern COLOR_CODE = Pattern.compile("(?s)\u00A7.?");
    private static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    private static final String EOF_MARK = new String("end of input");

    private final File folder;
    private final PrintStream out;
    private final Handler output = new OutputHandler();
    private final Logger logger;
    final StandInScheduler scheduler;
    final StandInPluginManager pluginManager;
    final StandInServicesManager services = new StandInServicesManager();
    private final ConsoleSender console = new ConsoleSender(this);
    private final StandInWorld world = new StandInWorld(this);
    private final StandInEconomy economy;
    private final ExecutorService chatThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Async Chat Thread");
        thread.setDaemon(true);
        return thread;
    });
    /** Every player known (online or not), by lower-case name. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<URLClassLoader> classLoaders = new ArrayList<>();
    private boolean realTime;
    private long holdTicks;
    private volatile boolean stopped;

    /** A server on folder (which holds plugins/), printing to out, with the stand-in economy registered. */
    public StandInServer(File folder, PrintStream out) {
        this(folder, out, true);
    }

    /** withEconomy false: no economy is registered (as on a server without an economy plug-in). */
    public StandInServer(File folder, PrintStream out, boolean withEconomy) {
        this.folder = folder;
        this.out = out;
        this.logger = createLogger();
        this.scheduler = new StandInScheduler(this);
        this.pluginManager = new StandInPluginManager(this);
        Bukkit.setServer(this);
        if (withEconomy) {
            economy = new StandInEconomy();
            services.register(Economy.class, economy, null, ServicePriority.Normal);
        } else {
            economy = null;
        }
    }

    private Logger createLogger() {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.setLevel(Level.ALL);
        log.addHandler(output);
        return log;
    }

    /** Prints log records as "[LEVEL] message", with the stack trace of an exception. */
    private final class OutputHandler extends Handler {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override
        public void publish(LogRecord record) {
            print("[" + record.getLevel().getName() + "] " + formatter.formatMessage(record));
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                for (String line : trace.toString().split("\\R")) {
                    print(line);
                }
            }
        }

        @Override
        public void flush() {
            out.flush();
        }

        @Override
        public void close() {
        }
    }

    // ---------------------------------------------------------------- plug-ins

    /** Loads and enables the plug-in whose plugin.yml (and classes) are on the context class path. */
    public Plugin loadPluginFromClasspath() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInServer.class.getClassLoader();
        }
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            throw new IllegalStateException("No plugin.yml on the class path");
        }
        try (InputStream in = url.openStream()) {
            Plugin plugin = load(new PluginDescriptionFile(in), fileOf(url), loader);
            pluginManager.enablePlugin(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not load the plug-in of " + url, ex);
        }
    }

    /** Loads every plugins/*.jar of the folder, then enables them. */
    public List<Plugin> loadPlugins() {
        File dir = new File(folder, "plugins");
        dir.mkdirs();
        File[] jars = dir.listFiles(file -> file.isFile() && file.getName().endsWith(".jar"));
        List<Plugin> loaded = new ArrayList<>();
        if (jars != null) {
            // Jars are loaded in file-name order and then enabled in that same order. The depend,
            // softdepend and loadbefore entries of plugin.yml are not consulted. Bukkit orders
            // loading and enabling by those declarations.
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    PluginDescriptionFile description;
                    try (JarFile jarFile = new JarFile(jar)) {
                        JarEntry entry = jarFile.getJarEntry("plugin.yml");
                        if (entry == null) {
                            throw new IOException("Jar does not contain plugin.yml");
                        }
                        description = new PluginDescriptionFile(jarFile.getInputStream(entry));
                    }
                    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                            StandInServer.class.getClassLoader());
                    classLoaders.add(loader);
                    loaded.add(load(description, jar, loader));
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Could not load '" + jar.getPath() + "' in folder '" + dir.getPath() + "'", ex);
                }
            }
        }
        loaded.forEach(pluginManager::enablePlugin);
        return loaded;
    }

    private Plugin load(PluginDescriptionFile description, File file, ClassLoader loader)
            throws ReflectiveOperationException {
        File dataFolder = new File(new File(folder, "plugins"), description.getName());
        dataFolder.mkdirs();
        JavaPlugin plugin = pluginManager.getLoader().loadPlugin(description, dataFolder, file, loader);
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error initializing " + description.getFullName() + " (Is it up to date?)", ex);
        }
        return plugin;
    }

    private static File fileOf(URL url) {
        try {
            URLConnection connection = url.openConnection();
            if (connection instanceof JarURLConnection jar) {
                return new File(jar.getJarFileURL().toURI());
            }
            return new File(url.toURI()).getParentFile();
        } catch (Exception ex) {
            return null;
        }
    }

    /** The commands plugin.yml declares, by name, alias and "plugin:name". */
    void registerCommands(Plugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ENGLISH) + ":";
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            String name = entry.getKey().toLowerCase(Locale.ENGLISH);
            Map<String, Object> props = entry.getValue();
            PluginCommand command = new PluginCommand(name, plugin);
            if (props.get("description") != null) {
                command.setDescription(props.get("description").toString());
            }
            if (props.get("usage") != null) {
                command.setUsage(props.get("usage").toString());
            }
            if (props.get("permission") != null) {
                command.setPermission(props.get("permission").toString());
            }
            if (props.get("permission-message") != null) {
                command.setPermissionMessage(props.get("permission-message").toString());
            }
            List<String> aliases = new ArrayList<>();
            if (props.get("aliases") instanceof List<?> list) {
                list.forEach(alias -> aliases.add(alias.toString().toLowerCase(Locale.ENGLISH)));
            } else if (props.get("aliases") != null) {
                aliases.add(props.get("aliases").toString().toLowerCase(Locale.ENGLISH));
            }
            command.setAliases(aliases);
            commands.putIfAbsent(name, command);
            commands.put(prefix + name, command);
            for (String alias : aliases) {
                commands.putIfAbsent(alias, command);
                commands.put(prefix + alias, command);
            }
        }
    }

    // ---------------------------------------------------------------- ticks, stop

    /** Runs n ticks at once (no sleeping). */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            scheduler.tick();
        }
    }

    /** Waits (up to timeoutMillis) until no async task is running; false on timeout. */
    public boolean awaitAsyncTasks(long timeoutMillis) {
        try {
            return scheduler.awaitAsync(timeoutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Disables the plug-ins (last loaded first), ends the scheduler, and clears Bukkit's server. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        logger.info("Stopping the server");
        List<Plugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
        synchronized (players) {
            // Players here are only marked offline, and no PlayerQuitEvent is fired for them. A
            // real server shutting down disconnects each online player and fires PlayerQuitEvent
            // for each one.
            players.values().forEach(player -> player.setOnline(false));
        }
        scheduler.shutdown();
        chatThread.shutdownNow();
        for (URLClassLoader loader : classLoaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // closing only frees the jar
            }
        }
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    // ---------------------------------------------------------------- console lines

    /** One console line (see the README), then one tick. */
    public void run(String line) {
        process(line);
        tick(1);
    }

    private void process(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || stopped) {
            return;
        }
        try {
            String[] words = line.split("\\s+");
            if (line.startsWith("/")) {
                consoleCommand(line.substring(1));
            } else if (words.length >= 2 && words[1].startsWith("/")) {
                playerCommand(words[0], line.substring(words[0].length()).strip().substring(1));
            } else {
                keyword(line, words);
            }
        } catch (LineException ex) {
            logger.warning(ex.getMessage());
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Error while running the line: " + line, ex);
        }
    }

    private static final class LineException extends RuntimeException {
        LineException(String message) {
            super(message);
        }
    }

    private void keyword(String line, String[] words) {
        switch (words[0]) {
            case "join" -> {
                expect(words.length == 2 || (words.length == 3 && words[2].equals("op")), "join <player> [op]");
                join(words[1], words.length == 3);
            }
            case "quit" -> {
                expect(words.length == 2, "quit <player>");
                StandInPlayer player = online(words[1]);
                player.closeInventory();
                // Leaving fires no PlayerQuitEvent, so quit listeners never run in this stub. On a
                // real server, each disconnect fires PlayerQuitEvent and broadcasts its quit
                // message.
                player.setOnline(false);
                logger.info(player.getName() + " left the game");
            }
            case "chat" -> {
                String[] parts = line.split("\\s+", 3);
                expect(parts.length == 3, "chat <player> <text>");
                chat(online(parts[1]), parts[2]);
            }
            case "give" -> give(words);
            case "click" -> click(words);
            case "view" -> {
                expect(words.length == 2, "view <player>");
                InventoryView view = online(words[1]).getOpenInventory();
                print("== " + view.getTitle());
                printSlots(view.getTopInventory(), 0);
            }
            case "inv" -> {
                expect(words.length == 2, "inv <player>");
                StandInPlayer player = online(words[1]);
                print("== " + player.getName() + "'s inventory");
                printSlots(player.getInventory(), player.getInventory().getHeldItemSlot());
            }
            case "money" -> money(words);
            case "perm" -> {
                expect(words.length == 3 || (words.length == 4 && words[3].matches("true|false")),
                        "perm <player> <node> [true|false]");
                StandInPlayer player = known(words[1]);
                boolean value = words.length == 3 || Boolean.parseBoolean(words[3]);
                player.setPermission(words[2], value);
                logger.info(player.getName() + ": " + words[2] + " = " + value);
            }
            case "wait" -> {
                expect(words.length == 2 && words[1].matches("\\d+(\\.\\d+)?"), "wait <seconds>");
                long ticks = Math.round(Double.parseDouble(words[1]) * 20);
                if (realTime) {
                    holdTicks = ticks;
                } else {
                    tick((int) ticks);
                }
            }
            case "stop" -> {
                expect(words.length == 1, "stop");
                pluginManager.callEvent(new ServerCommandEvent(console, "stop"));
                stop();
            }
            default -> throw new LineException("Unknown line: " + line + " (lines: join, quit, <player> /<command>, "
                    + "/<command>, chat, give, click, view, inv, money, perm, wait, stop)");
        }
    }

    private static void expect(boolean ok, String usage) {
        if (!ok) {
            throw new LineException("Usage: " + usage);
        }
    }

    private void join(String name, boolean op) {
        StandInPlayer player = known(name);
        if (player.isOnline()) {
            throw new LineException(player.getName() + " is already online");
        }
        player.setOnline(true);
        if (op) {
            player.setOp(true);
        }
        logger.info(player.getName() + " joined the game");
        // The join message passed to PlayerJoinEvent is never sent to anyone, so a listener's
        // setJoinMessage has no visible effect here. CraftBukkit broadcasts the event's join
        // message to players after the event when that message is not null.
        pluginManager.callEvent(new PlayerJoinEvent(player, "\u00A7e" + player.getName() + " joined the game"));
    }

    private void consoleCommand(String commandLine) {
        ServerCommandEvent event = new ServerCommandEvent(console, commandLine);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && !dispatchCommand(console, event.getCommand())) {
            console.sendMessage(UNKNOWN_COMMAND);
        }
    }

    private void playerCommand(String name, String commandLine) {
        StandInPlayer player = online(name);
        logger.info(player.getName() + " issued server command: /" + commandLine);
        // No PlayerCommandPreprocessEvent is fired before dispatch. Listeners that cancel or
        // rewrite player commands never see commands run this way. A real server fires that event
        // first and dispatches the possibly changed message.
        if (!dispatchCommand(player, commandLine)) {
            player.sendMessage(UNKNOWN_COMMAND);
        }
    }

    /** Fires AsyncPlayerChatEvent off the main thread and waits; when not cancelled, every recipient gets "<name> text". */
    private void chat(StandInPlayer player, String text) {
        AsyncPlayerChatEvent event;
        synchronized (players) {
            event = new AsyncPlayerChatEvent(true, player, text, new LinkedHashSet<Player>(onlinePlayers()));
        }
        try {
            chatThread.submit(() -> pluginManager.callEvent(event)).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, "Could not pass the chat event", e.getCause());
        }
        if (!event.isCancelled()) {
            for (Player recipient : event.getRecipients()) {
                // Each recipient gets "<name> message", built from getName() and the event's
                // message. The event's format (setFormat) and the player's display name are
                // ignored. CraftBukkit instead formats the line with getFormat(), the display name
                // and the message.
                recipient.sendMessage("<" + player.getName() + "> " + event.getMessage());
            }
        }
    }

    private void give(String[] words) {
        expect(words.length >= 3, "give <player> <MATERIAL> [amount] [name=<text>] [ench=<ENCHANTMENT>:<level>] "
                + "[contents=<MATERIAL>:<n>,...]");
        StandInPlayer player = online(words[1]);
        int i = 3;
        int amount = 1;
        if (i < words.length && words[i].matches("\\d+")) {
            amount = Integer.parseInt(words[i++]);
        }
        ItemStack item = new ItemStack(material(words[2]), amount);
        ItemMeta meta = item.getItemMeta();
        for (; i < words.length; i++) {
            String word = words[i];
            if (word.startsWith("name=")) {
                meta.setDisplayName(word.substring(5).replace('_', ' '));
            } else if (word.startsWith("ench=")) {
                String[] parts = word.substring(5).split(":");
                Enchantment enchantment = Enchantment.getByName(parts[0]);
                if (enchantment == null) {
                    enchantment = Enchantment.getByKey(NamespacedKey.fromString(parts[0].toLowerCase(Locale.ROOT)));
                }
                if (enchantment == null) {
                    throw new LineException("Unknown enchantment: " + parts[0]);
                }
                meta.addEnchant(enchantment, parts.length > 1 ? Integer.parseInt(parts[1]) : 1, true);
            } else if (word.startsWith("contents=")) {
                if (!(meta instanceof BlockStateMeta blockMeta)) {
                    throw new LineException("contents= needs a shulker box, not " + item.getType());
                }
                ShulkerBox box = (ShulkerBox) blockMeta.getBlockState();
                for (String part : word.substring(9).split(",")) {
                    String[] stack = part.split(":");
                    box.getInventory().addItem(new ItemStack(material(stack[0]),
                            stack.length > 1 ? Integer.parseInt(stack[1]) : 1));
                }
                blockMeta.setBlockState(box);
            } else {
                throw new LineException("Unknown give option: " + word + " (name=, ench=, contents=)");
            }
        }
        item.setItemMeta(meta);
        PlayerInventory inventory = player.getInventory();
        if (inventory.getItemInMainHand().getType() == Material.AIR) {
            inventory.setItemInMainHand(item);
        } else if (inventory.firstEmpty() != -1) {
            inventory.setItem(inventory.firstEmpty(), item);
        } else {
            throw new LineException(player.getName() + "'s inventory is full");
        }
        logger.info("Gave " + describe(item) + " to " + player.getName());
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null || material == Material.AIR) {
            throw new LineException("Unknown material: " + name);
        }
        return material;
    }

    /** A click on a raw slot of the open view; uncancelled on a filled top slot, the stack goes to the player's inventory. */
    private void click(String[] words) {
        expect(words.length == 3 || words.length == 4, "click <player> <slot> [left|right|shift]");
        StandInPlayer player = online(words[1]);
        if (!player.hasContainerOpen()) {
            throw new LineException(player.getName() + " has no inventory open");
        }
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        expect(words[2].matches("\\d+"), "click <player> <slot> [left|right|shift]");
        int slot = Integer.parseInt(words[2]);
        if (slot >= top.getSize() + 36) {
            throw new LineException("No slot " + slot + " in " + view.getTitle());
        }
        ClickType type = switch (words.length == 4 ? words[3] : "left") {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> throw new LineException("click <player> <slot> [left|right|shift]");
        };
        InventoryClickEvent event = new InventoryClickEvent(view, slot, type);
        pluginManager.callEvent(event);
        // Every uncancelled click on a filled top slot moves the whole stack straight into the
        // player's inventory, whatever the click type, as a shift-click would. No cursor is
        // involved. A click on a bottom slot changes nothing. A real server applies the action of
        // the click, such as picking up onto the cursor or placing one item.
        if (!event.isCancelled() && slot < top.getSize()) {
            ItemStack item = top.getItem(slot);
            if (item != null) {
                top.setItem(slot, null);
                Map<Integer, ItemStack> left = player.getInventory().addItem(item);
                if (!left.isEmpty()) {
                    top.setItem(slot, left.get(0));
                }
            }
        }
    }

    private void printSlots(Inventory inventory, int first) {
        List<Integer> order = new ArrayList<>();
        order.add(first);
        for (int i = 0; i < inventory.getSize(); i++) {
            if (i != first) {
                order.add(i);
            }
        }
        for (int i : order) {
            ItemStack item = inventory.getItem(i);
            if (item != null) {
                print(i + ": " + describe(item));
            }
        }
    }

    private void money(String[] words) {
        expect(words.length == 2 || (words.length == 3 && words[2].matches("-?\\d+(\\.\\d+)?")),
                "money <player> [amount]");
        if (economy == null) {
            throw new LineException("No economy is registered");
        }
        StandInPlayer player;
        synchronized (players) {
            player = players.get(words[1].toLowerCase(Locale.ENGLISH));
        }
        String name = player != null ? player.getName() : words[1];
        UUID id = player != null ? player.getUniqueId() : StandInPlayer.offlineUuid(words[1]);
        if (words.length == 3) {
            economy.setBalance(id, Double.parseDouble(words[2]));
            logger.info(name + " now has " + String.format(Locale.ROOT, "%.2f", economy.getBalance(id)));
        } else {
            logger.info(name + " has " + String.format(Locale.ROOT, "%.2f", economy.getBalance(id)));
        }
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = getPlayerExact(name);
        if (player == null) {
            throw new LineException("No player named " + name + " is online");
        }
        return player;
    }

    /** The player of that name, known from now on if not before. */
    private StandInPlayer known(String name) {
        synchronized (players) {
            return players.computeIfAbsent(name.toLowerCase(Locale.ENGLISH),
                    key -> new StandInPlayer(this, name, new Location(world, players.size() * 2, 64, 0)));
        }
    }

    StandInPlayer playerAt(Location location) {
        for (StandInPlayer player : onlinePlayers()) {
            if (player.getLocation().equals(location)) {
                return player;
            }
        }
        return null;
    }

    /** `DIAMOND_SWORD x1 "name" | lore | lore`, colour codes removed. */
    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta.hasDisplayName()) {
                text.append(" \"").append(strip(meta.getDisplayName())).append('"');
            }
            if (meta.hasLore()) {
                meta.getLore().forEach(line -> text.append(" | ").append(strip(line)));
            }
        }
        return text.toString();
    }

    /** The text without its colour codes (§ and the character after it). */
    public static String strip(String text) {
        return text == null ? null : COLOR_CODE.matcher(text).replaceAll("");
    }

    /** Prints a line of server output, colour codes removed. */
    void print(String line) {
        synchronized (out) {
            out.println(strip(line));
        }
    }

    // ---------------------------------------------------------------- Server

    private List<StandInPlayer> onlinePlayers() {
        synchronized (players) {
            List<StandInPlayer> online = new ArrayList<>();
            for (StandInPlayer player : players.values()) {
                if (player.isOnline()) {
                    online.add(player);
                }
            }
            return online;
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This returns a copy of the online players taken at the moment of the call. Later joins
        // and quits do not show up in it. Bukkit documents getOnlinePlayers as a view backed by
        // the server's internal state, in which such changes are reflected immediately.
        return Collections.unmodifiableList(onlinePlayers());
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : onlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name (any case), else the one whose name starts with it (shortest first). */
    @Override
    public Player getPlayer(String name) {
        StandInPlayer exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase(Locale.ENGLISH);
        StandInPlayer found = null;
        for (StandInPlayer player : onlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(prefix)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    /** The online player of that name (any case), or null. */
    @Override
    public StandInPlayer getPlayerExact(String name) {
        StandInPlayer player;
        synchronized (players) {
            player = players.get(name.toLowerCase(Locale.ENGLISH));
        }
        return player != null && player.isOnline() ? player : null;
    }

    /** The player with that UUID, online or not; for a UUID never seen, one without a name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        synchronized (players) {
            for (StandInPlayer player : players.values()) {
                if (player.getUniqueId().equals(id)) {
                    return player;
                }
            }
        }
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 inclusive.");
        }
        return new StandInInventory(owner, size, title == null ? "Chest" : title);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** Runs a command line (without the slash); false when no command has that name. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ENGLISH);
        PluginCommand command = commands.get(label);
        if (command == null) {
            return false;
        }
        // Bukkit documents dispatchCommand as throwing CommandException when the executor fails
        // with an unhandled exception. This stub instead catches any Throwable, sends the sender
        // an error message, logs the trace, and still returns true.
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable ex) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), ex);
        }
        return true;
    }

    /** The in-memory economy, or null when the server started without one. */
    public StandInEconomy getEconomy() {
        return economy;
    }

    /** The world (dropped items). */
    public StandInWorld getWorld() {
        return world;
    }

    // ---------------------------------------------------------------- console

    /** The console: folder = working directory, plugins/*.jar loaded, standard input one line per tick, 20 ticks a second. */
    public static void main(String[] args) throws InterruptedException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        StandInServer server = new StandInServer(new File(System.getProperty("user.dir")), out);
        server.realTime = true;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(server.output);
        server.loadPlugins();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // end of input
            } finally {
                lines.add(EOF_MARK);
            }
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (!server.stopped) {
            if (server.holdTicks > 0) {
                server.holdTicks--;
            } else {
                String line = lines.poll();
                if (line == EOF_MARK) {
                    server.stop();
                    break;
                }
                if (line != null) {
                    server.process(line);
                }
            }
            server.tick(1);
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } else if (sleep < -1_000_000_000L) {
                next = System.nanoTime();
            }
        }
        out.flush();
        System.exit(0);
    }
}
