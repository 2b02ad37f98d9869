/*
 * Links two item teleporters with the wire tool and checks that items cross one a second, and that
 * a teleporter 40 blocks away is refused because the limit is 32. Other transport tests reuse the
 * place helper.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.ServerTestBase;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemTeleporterTest extends ServerTestBase {

	protected static Device place(Device kind, int x, int y, int z) {
		// Puts the player three blocks south and one block up, within reach of the spot.
		player.teleport(new Location(world, x + 0.5, y + 1, z + 3.5));
		return ServerTestBase.place(kind, x, y, z);
	}

	/** Right-click with the wire tool; the next click is taken after the plug-in's 10-tick pause. */
	static String wire(Device d) {
		player.getInventory().setItemInMainHand(MineItems.getWireTool());
		// Clears earlier chat so the joined string holds only this click's replies.
		player.messages.clear();
		player.use(d.getLocation().getBlock());
		server.tick(11);
		return String.join("|", player.messages);
	}

	@Test
	void linkedTeleporterSendsAnItemASecondAndFarOnesAreRefused() {
		Device a = place(new ItemTeleporter(null), 0, 64, 30), b = place(new ItemTeleporter(null), 10, 64, 30);
		Device far = place(new ItemTeleporter(null), 40, 64, 30);
		assertTrue(wire(a).startsWith("Teleporter selected"));
		assertEquals("Teleporter linked!", wire(b));
		a.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 3));
		server.tick(20);
		// One item arrives after 20 ticks, and three after 60.
		assertEquals(1, b.getOutputItems().size());
		server.tick(40);
		assertEquals(3, b.getOutputItems().size());
		assertEquals(null, a.getInventory().getItem(0));

		// Selecting a again starts a new link attempt from it.
		wire(a);
		assertEquals("This teleporter is to far, it is 40 blocks away. It must be 32 or less.", wire(far));
		List<ItemStack> out = b.getOutputItems();
		// Each item arrives as its own single-item stack.
		assertTrue(out.stream().allMatch(s -> s.getType() == Material.COBBLESTONE && s.getAmount() == 1), out.toString());
	}
}
