/*
 * Rides between two elevators five blocks apart by swapping hands: looking level (pitch 0) goes
 * up, and looking down (pitch 90) goes down. Once the upper elevator is broken, swapping hands
 * does nothing. With power on and no generator nearby, the ride is refused with a message.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import static com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporterTest.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class ElevatorTest extends ServerTestBase {

	@Test
	void swapHandsRidesUpOrDownAndNeedsPowerWhenPowerIsUsed() {
		place(new Elevator(null), 0, 64, 40);
		place(new Elevator(null), 0, 69, 40);
		player.teleport(new Location(world, 0.5, 65, 40.5, 0, 0));
		server.tick(20);
		player.swapHands();
		// Compares exact coordinates, so the player must land centred on the block above the upper
		// elevator.
		assertEquals("0.5 70.0 40.5", player.getLocation().getX() + " " + player.getLocation().getY() + " " + player.getLocation().getZ());
		player.teleport(new Location(world, 0.5, 70, 40.5, 0, 90));
		player.swapHands();
		assertEquals(65, player.getLocation().getBlockY());

		player.breakBlock(block(0, 69, 40));
		server.tick(100);
		player.teleport(new Location(world, 0.5, 65, 40.5, 0, 0));
		player.swapHands();
		// With no elevator above any more, the player stays where they are.
		assertEquals(65, player.getLocation().getBlockY());

		config("Use Power System", true);
		server.tick(20);
		player.swapHands();
		assertEquals(65, player.getLocation().getBlockY());
		assertTrue(player.messages.contains("This elevator does not have enough power."), player.messages.toString());
	}
}
