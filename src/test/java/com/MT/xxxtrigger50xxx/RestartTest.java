package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crusher;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.Locomotive;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.Recipes.RecipeData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Container;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Job A2: what is saved at stop comes back at the next start on the same server folder and goes on working.
 * The first start is this JVM's server (ServerTestBase); the second runs in a fresh class loader over the
 * same class path, so the plug-in's statics start empty as in a new server process.
 */
class RestartTest extends ServerTestBase {

	@Test
	void savedObjectsComeBackWorking() throws Throwable {
		// chest -> mover -> chest
		container(5, 64, 0, Material.CHEST).addItem(new ItemStack(Material.IRON_INGOT, 10));
		container(7, 64, 0, Material.CHEST);
		// The player stands at x 10 on the chests' row when placing the mover at x 6.
		place(Mover.getMoverStack(), 10, 6, 64, 0);
		// chest -> motor mover -> 4 carpets -> mover -> chest
		container(5, 64, 4, Material.CHEST).addItem(new ItemStack(Material.COBBLESTONE, 6));
		container(12, 64, 4, Material.CHEST);
		place(Mover.getMoverStack(), 16, 6, 64, 4);
		place(Mover.getMoverStack(), 16, 11, 64, 4);
		// The repeater on top is what the setup comment calls a motor.
		place(new ItemStack(Material.REPEATER), 16, 6, 65, 4);
		for (int x = 7; x <= 10; x++) place(new ItemStack(Material.WHITE_CARPET), 16, x, 64, 4);
		// a motor mover whose belt is not laid yet
		place(Mover.getMoverStack(), 25, 20, 64, 0);
		place(new ItemStack(Material.REPEATER), 25, 20, 65, 0);
		// a device with a stored inventory, an electric furnace and a train station above a barrel
		place(new Crusher(null).getDeviceStack(), 3, 0, 64, -5);
		Device.getDevice(block(0, 64, -5).getLocation()).getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 4));
		place(new ElectricFurnace(null).getDeviceStack(), 303, 300, 64, 0);
		container(300, 64, 0, Material.FURNACE).setItem(0, new ItemStack(Material.RAW_IRON, 3));
		// The barrel under the station holds the fuel fed to the locomotive after the restart.
		container(0, 63, 8, Material.BARREL);
		place(new TrainStation(null).getDeviceStack(), 3, 0, 64, 8);
		// far from the furnace, which then smelts in its virtual furnace
		player.teleport(new Location(world, 0.5, 64, 0.5));
		server.tick(2);
		// a parked locomotive with coal as cargo
		player.use(block(0, 64, 8));
		player.getOpenInventory().setCursor(Locomotive.getLocomotiveStack());
		player.click(0, ClickType.LEFT); // onto the open rail: parked
		player.click(0, ClickType.LEFT); // its editor
		player.click(2, ClickType.LEFT); // its storage
		player.getOpenInventory().setCursor(new ItemStack(Material.COAL, 64));
		player.click(0, ClickType.LEFT);
		player.closeInventory();
		// research, a resource zone, a scanned chunk and an op's recipe edit
		command(player, "mt research");
		player.click(0, ClickType.LEFT);
		// Together with the click, this should give Automated Collecting at progression 5, as
		// checked after the restart.
		PlayerData.getPlayerData(player.getUniqueId().toString()).progressTech();
		// The zone forms around the player near the origin, where secondStart looks for it with
		// 500 stored.
		command(player, "mt create rz RAW_IRON 500 1");
		block(100, 63, 100).setType(Material.STONE);
		player.getInventory().setItemInMainHand(MineItems.getSeismicCharge());
		player.use(block(100, 63, 100));
		command(player, "mt recipes");
		// These clicks set the Solar Panel recipe to Basic Assembler; the assertion below confirms
		// it.
		player.click(49, ClickType.RIGHT);
		player.click(15, ClickType.LEFT);
		player.click(38, ClickType.LEFT);
		assertEquals("Basic Assembler", RecipeData.getRecipeData(new SolarPanel(null).getDeviceStack()).getCraftingDevice());
		player.closeInventory();
		// 60 ticks let the lines move only part of their items, so items are still in transit when
		// the server stops.
		server.tick(60);
		assertTrue(count(container(7, 64, 0, Material.CHEST), Material.IRON_INGOT) < 10);
		assertTrue(count(container(5, 64, 4, Material.CHEST), Material.COBBLESTONE) + count(container(12, 64, 4, Material.CHEST), Material.COBBLESTONE) < 6, "items on the belt");
		// Stopping saves every object checked in secondStart.
		server.stop();
		// a save file that cannot be read is skipped and deleted; the rest loads
		Files.writeString(broken().toPath(), "not a saved object");

		inFreshLoader("secondStart");
	}

	// the second start: same folder, a fresh plug-in; runs in the fresh class loader
	static void secondStart(File dir) {
		root = dir;
		server = new CraftServer(root);
		// This sets the fresh loader's own Bukkit class, which is separate from the first
		// server's.
		Bukkit.setServer(server);
		server.loadPlugins();
		server.enablePlugins();
		world = server.getWorld("world");
		player = join("Player", true);
		// Loading skips the unreadable save and deletes it.
		assertFalse(broken().exists());
		// its belt laid at once after the start: the place handler goes through (a loaded motor has its belt list)
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log));
		place(new ItemStack(Material.WHITE_CARPET), 25, 21, 64, 0);
		System.setErr(err);
		assertEquals("", log.toString());
		container(0, 63, 8, Material.BARREL).addItem(new ItemStack(Material.CHARCOAL));
		// 300 ticks let every line finish, so the full counts below show nothing was lost across
		// the stop.
		server.tick(300);
		assertEquals(10, count(container(7, 64, 0, Material.CHEST), Material.IRON_INGOT), "mover line");
		assertEquals(6, count(container(12, 64, 4, Material.CHEST), Material.COBBLESTONE), "belt line");
		// The crusher turns all 4 stored cobblestone into gravel.
		assertEquals(4, count(Device.getDevice(block(0, 64, -5).getLocation()).getInventory(), Material.GRAVEL), "crusher");
		TrainStation station = (TrainStation) Device.getDevice(block(0, 64, 8).getLocation());
		Locomotive loco = Locomotive.getLocomotive(station.parkedLocomotives.get(0));
		assertEquals(64, count(loco.getInv(), Material.COAL), "cargo");
		assertEquals(80, loco.getFuel(), "fuelled from the barrel after the restart");
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		assertEquals("Automated Collecting", pd.getCurrentResearch());
		assertEquals(5, pd.getTechProgression("Automated Collecting"));
		ResourceZone zone = ResourceZone.getNearResourceZone(new Location(world, 0.5, 64, 0.5));
		assertEquals("RAW_IRON", zone.getResourceType());
		assertEquals(500, zone.getStoredResource());
		assertTrue(ResourceZone.isScannedChunk(block(100, 63, 100).getChunk()));
		RecipeData solar = RecipeData.getRecipeData(new SolarPanel(null).getDeviceStack());
		assertEquals("Basic Assembler", solar.getCraftingDevice());
		// A recipe made at the Basic Assembler is not registered on the server after loading. Its
		// key is the plug-in namespace plus the file name.
		assertNull(Bukkit.getRecipe(new NamespacedKey(MineMain.getPlugin(), solar.getFileName())));
		// the furnace smelted on unwatched; a player coming near finds its contents, not an empty furnace
		player.teleport(new Location(world, 300.5, 64, 3.5));
		server.tick(40);
		Inventory furnace = container(300, 64, 0, Material.FURNACE);
		// Raw and smelted iron add up to the 3 put in, and at least 2 were smelted while
		// unwatched.
		assertEquals(3, count(furnace, Material.RAW_IRON) + count(furnace, Material.IRON_INGOT), furnace.toString());
		assertTrue(count(furnace, Material.IRON_INGOT) >= 2, furnace.toString());
		server.stop();
	}

	/**
	 * This runs the named static method of this class in a new loader over the same classes,
	 * passing the current root.
	 */
	private static void inFreshLoader(String method) throws Throwable {
		ClassLoader app = RestartTest.class.getClassLoader();
		// The path is the code locations of the tests, the server classes and SnakeYAML.
		URL[] path = Stream.of(RestartTest.class, CraftServer.class, Yaml.class).map(c -> c.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
		// The platform loader is the parent, so only JDK classes are shared. The plug-in and
		// server classes load again with empty statics.
		try (URLClassLoader fresh = new URLClassLoader(path, ClassLoader.getPlatformClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// JUnit stays shared, so an assertion failing in there fails this test
				if (name.startsWith("org.junit.") || name.startsWith("org.opentest4j.")) return app.loadClass(name);
				return super.loadClass(name, resolve);
			}
		}) {
			Method second = fresh.loadClass(RestartTest.class.getName()).getDeclaredMethod(method, File.class);
			second.setAccessible(true);
			second.invoke(null, root);
		} catch (InvocationTargetException e) {
			// The cause is rethrown so an assertion failing inside shows as this test's failure,
			// not a reflection wrapper.
			throw e.getCause();
		}
	}

	private static File broken() {
		return new File(MineMain.getPlugin().getDataFolder(), "Server Data/Saved/Device Data/broken.yml");
	}

	private static Inventory container(int x, int y, int z, Material type) {
		// A block already of that type is left as it is, and its inventory is returned.
		if (block(x, y, z).getType() != type) block(x, y, z).setType(type);
		return ((Container) block(x, y, z).getState()).getInventory();
	}

	// the player, standing at FROMX on the row of the block, places STACK there
	private static void place(ItemStack stack, double fromX, int x, int y, int z) {
		player.teleport(new Location(world, fromX + 0.5, 64, z + 0.5));
		player.getInventory().setItemInMainHand(stack);
		assertTrue(player.place(block(x, y, z)), "placed " + stack.getType());
	}

	private static int count(Inventory inv, Material type) {
		int n = 0;
		// This sums stack amounts of the type and skips empty slots.
		for (ItemStack s : inv.getContents()) if (s != null && s.getType() == type) n += s.getAmount();
		return n;
	}
}
