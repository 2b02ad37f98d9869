// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftPlayerInventory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.util.Vector;

// A joined player. Messages are printed and kept; sounds and particles are only recorded.
public class CraftPlayer extends CraftLivingEntity implements Player {
	public final List<String> messages = new ArrayList<>();
	public final List<Sound> sounds = new ArrayList<>();
	public final List<Particle> particles = new ArrayList<>();
	// Permissions granted to a non-op (an op has all).
	public final Set<String> permissions = new HashSet<>();
	private final CraftServer server;
	private final String name;
	private final boolean op;
	private boolean sneaking;
	private GameMode gameMode = GameMode.SURVIVAL;
	private final CraftPlayerInventory inventory;
	private InventoryView view;
	private final AttributeInstance speed = new AttributeInstance(Attribute.GENERIC_MOVEMENT_SPEED, 0.1);
	private final Map<UUID, Boolean> seen = new HashMap<>();
	private final Set<NamespacedKey> recipes = new HashSet<>();

	public CraftPlayer(CraftServer server, World world, String name, UUID id, boolean op) {
		// Every player joins at this fixed spot in this stub, not at the world's spawn point as on
		// the server.
		super(world, new Location(world, 0.5, 64, 0.5), EntityType.PLAYER, 0.6, 1.8, 20);
		this.server = server;
		this.name = name;
		this.id = id;
		this.op = op;
		inventory = new CraftPlayerInventory(this);
	}

	@Override
	protected void die() {
		// Death here only refills health and sends a message: no PlayerDeathEvent fires, nothing
		// drops and there is no respawn, unlike on the server.
		health = 20;
		sendMessage("You died!");
	}

	@Override
	public void damage(double amount, Entity source) {
		if (gameMode != GameMode.CREATIVE) super.damage(amount, source);
	}

	@Override
	public Location getEyeLocation() {
		return getLocation().add(0, sneaking ? 1.27 : 1.62, 0);
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String text) {
		String plain = ChatColor.stripColor(text);
		System.out.println("[to " + name + "] " + plain);
		messages.add(plain);
	}

	public boolean isOp() {
		return op;
	}

	/**
	 * A non-op holds only the permissions put in the set, while on the server a permission whose
	 * default is true is held by every player.
	 */
	public boolean hasPermission(String perm) {
		return op || permissions.contains(perm);
	}

	public Player getPlayer() {
		return isOnline() ? this : null;
	}

	public boolean isOnline() {
		return server.getOnlinePlayers().contains(this);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * No InventoryOpenEvent fires in this stub, so no listener can stop the window opening, as one
	 * can on the server.
	 */
	public InventoryView openInventory(Inventory inv) {
		closeInventory();
		view = new CraftInventoryView(this, inv, inv instanceof CraftInventory c ? c.getTitle() : inv.getType().getDefaultTitle());
		return view;
	}

	// The open window, null while none is open.
	public InventoryView getOpenInventory() {
		return view;
	}

	// The window closes (InventoryCloseEvent) and the stack on the cursor goes back to the inventory.
	public void closeInventory() {
		InventoryView v = view;
		if (v == null) return;
		view = null;
		CraftEntity.call(new InventoryCloseEvent(v));
		ItemStack cursor = v.getCursor();
		v.setCursor(null);
		if (cursor != null && !cursor.getType().isAir()) for (ItemStack left : inventory.addItem(cursor).values()) dropItem(world, getEyeLocation(), left);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void playSound(Location loc, Sound sound, float volume, float pitch) {
		sounds.add(sound);
	}

	public void playSound(Entity entity, Sound sound, float volume, float pitch) {
		sounds.add(sound);
	}

	public void spawnParticle(Particle particle, Location loc, int count) {
		particles.add(particle);
	}

	/**
	 * Any attribute but movement speed gives null here, while a real player also has others, such
	 * as max health.
	 */
	public AttributeInstance getAttribute(Attribute attribute) {
		return attribute == Attribute.GENERIC_MOVEMENT_SPEED ? speed : null;
	}

	public boolean canSee(Entity entity) {
		return seen.getOrDefault(entity.getUniqueId(), entity.isVisibleByDefault());
	}

	/**
	 * The plugin is ignored here, so one show undoes every hide, whereas the server keeps hides
	 * per plugin and shows the entity only once none remain.
	 */
	public void hideEntity(Plugin plugin, Entity entity) {
		seen.put(entity.getUniqueId(), false);
	}

	public void showEntity(Plugin plugin, Entity entity) {
		seen.put(entity.getUniqueId(), true);
	}

	public boolean discoverRecipe(NamespacedKey key) {
		return recipes.add(key);
	}

	// What the player does in the game (the console and tests use these): each fires the server's event first.

	// Places the held block at B (which must be empty): the player looks at B, the block faces the player.
	public boolean place(Block b) {
		ItemStack hand = inventory.getItemInMainHand();
		if (!hand.getType().isBlock() || hand.getType().isAir() || !b.getType().isAir()) return false;
		loc.setDirection(b.getLocation().add(0.5, 0.5, 0.5).toVector().subtract(getEyeLocation().toVector()));
		BlockData before = b.getBlockData();
		BlockState replaced = b.getState();
		b.setType(hand.getType());
		if (b.getBlockData() instanceof Directional d) {
			d.setFacing(facingFor(d));
			b.setBlockData(d);
		}
		if (b.getTile() != null && hand.hasItemMeta() && hand.getItemMeta().hasDisplayName()) ((CraftInventory) b.getTile().getInventory()).setTitle(hand.getItemMeta().getDisplayName());
		if (call(new BlockPlaceEvent(b, replaced, b.getRelative(BlockFace.DOWN), hand, this, true)).isCancelled()) {
			b.setBlockData(before);
			return false;
		}
		if (gameMode != GameMode.CREATIVE) takeOneFromHand();
		return true;
	}

	private BlockFace facingFor(Directional d) {
		BlockFace look = new BlockFace[] { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST }[Math.round(loc.getYaw() / 90) & 3];
		BlockFace f = (loc.getPitch() > 45 ? BlockFace.DOWN : loc.getPitch() < -45 ? BlockFace.UP : look).getOppositeFace();
		return d.getFaces().contains(f) ? f : look.getOppositeFace();
	}

	private void takeOneFromHand() {
		ItemStack hand = inventory.getItemInMainHand();
		hand.setAmount(hand.getAmount() - 1);
		inventory.setItemInMainHand(hand.getAmount() > 0 ? hand : null);
	}

	// Breaks B: a container's contents fall, and the block's drops unless cancelled or in creative.
	public boolean breakBlock(Block b) {
		if (b.getType().isAir()) return false;
		BlockBreakEvent e = call(new BlockBreakEvent(b, this));
		if (e.isCancelled()) return false;
		List<ItemStack> drops = new ArrayList<>();
		if (b.getTile() != null) for (ItemStack s : b.getTile().getInventory().getContents()) if (s != null && !s.getType().isAir()) drops.add(s);
		if (e.isDropItems() && gameMode != GameMode.CREATIVE) drops.addAll(b.getDrops());
		b.setType(Material.AIR);
		for (ItemStack s : drops) world.dropItemNaturally(b.getLocation(), s);
		return true;
	}

	// Right-click on B: a container opens its view, a repeater steps its delay (not when sneaking with something in hand).
	public boolean use(Block b) {
		ItemStack hand = inventory.getItemInMainHand();
		if (call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, hand.getType().isAir() ? null : hand, b, BlockFace.UP)).isCancelled()) return false;
		if (sneaking && !hand.getType().isAir()) return true;
		if (b.getState() instanceof InventoryHolder h) openInventory(h.getInventory());
		else if (b.getBlockData() instanceof Repeater r) {
			r.setDelay(r.getDelay() % 4 + 1);
			b.setBlockData(r);
		}
		return true;
	}

	// A click on raw slot RAW of the open view: unless cancelled the cursor and the slot swap stacks.
	public boolean click(int raw, ClickType type) {
		InventoryView v = view;
		if (v == null || raw < 0 || raw >= v.countSlots() || call(new InventoryClickEvent(v, raw, type)).isCancelled()) return false;
		ItemStack slot = v.getItem(raw);
		v.setItem(raw, v.getCursor());
		v.setCursor(slot);
		return true;
	}

	// Says MSG (a slash line is a command); every recipient is told the formatted line.
	public void chat(String msg) {
		if (msg.startsWith("/")) {
			server.dispatchCommand(this, msg.substring(1));
			return;
		}
		AsyncPlayerChatEvent e = call(new AsyncPlayerChatEvent(false, this, msg, new HashSet<Player>(server.getOnlinePlayers())));
		if (!e.isCancelled()) for (Player p : e.getRecipients()) p.sendMessage(String.format(e.getFormat(), name, e.getMessage()));
	}

	public boolean moveTo(Location to) {
		PlayerMoveEvent e = call(new PlayerMoveEvent(this, getLocation(), to));
		return !e.isCancelled() && teleport(e.getTo());
	}

	public boolean toggleSneak() {
		if (call(new PlayerToggleSneakEvent(this, !sneaking)).isCancelled()) return false;
		sneaking = !sneaking;
		return true;
	}

	public boolean swapHands() {
		ItemStack main = inventory.getItemInMainHand(), off = inventory.getItemInOffHand();
		if (call(new PlayerSwapHandItemsEvent(this, off, main)).isCancelled()) return false;
		inventory.setItemInMainHand(off.getType().isAir() ? null : off);
		inventory.setItemInOffHand(main.getType().isAir() ? null : main);
		return true;
	}

	// Drops the held stack in front of the player.
	public Item dropHeld() {
		return toss(getLocation().getDirection().multiply(0.3), null);
	}

	// Shoots (bow, crossbow: uses an arrow), throws (snowball: one) or tosses (anything else) the held item to land at block TARGET.
	public Entity throwHeld(Location target) {
		ItemStack hand = inventory.getItemInMainHand();
		Material m = hand.getType();
		boolean creative = gameMode == GameMode.CREATIVE;
		Location centre = target.getBlock().getLocation().add(0.5, 0.5, 0.5);
		if (m == Material.BOW || m == Material.CROSSBOW) {
			if (!creative && !inventory.contains(Material.ARROW)) return null;
			CraftProjectile arrow = launch(EntityType.ARROW, centre);
			if (call(new EntityShootBowEvent(this, hand, new ItemStack(Material.ARROW), arrow, 1)).isCancelled() || call(new ProjectileLaunchEvent(arrow)).isCancelled()) {
				arrow.remove();
				return null;
			}
			if (!creative) inventory.removeItem(new ItemStack(Material.ARROW));
			return arrow;
		}
		if (m == Material.SNOWBALL) {
			CraftProjectile ball = launch(EntityType.SNOWBALL, centre);
			if (call(new ProjectileLaunchEvent(ball)).isCancelled()) {
				ball.remove();
				return null;
			}
			if (!creative) takeOneFromHand();
			return ball;
		}
		Location floor = target.getBlock().getLocation().add(0.5, floorHeight(target.getBlock()), 0.5);
		return toss(null, floor);
	}

	private CraftProjectile launch(EntityType type, Location at) {
		CraftProjectile p = (CraftProjectile) spawn(world, getEyeLocation(), type);
		p.setShooter(this);
		p.aim(at, CraftProjectile.GRAVITY, 2);
		return p;
	}

	private Item toss(Vector velocity, Location target) {
		ItemStack hand = inventory.getItemInMainHand();
		if (hand.getType().isAir()) return null;
		CraftItem item = (CraftItem) world.dropItem(getEyeLocation().add(0, -0.3, 0), hand);
		item.setPickupDelay(40);
		if (target != null) item.aim(target, CraftItem.GRAVITY, 0.5);
		else item.setVelocity(velocity);
		if (call(new PlayerDropItemEvent(this, item)).isCancelled()) {
			item.remove();
			return null;
		}
		inventory.setItemInMainHand(null);
		return item;
	}
}
