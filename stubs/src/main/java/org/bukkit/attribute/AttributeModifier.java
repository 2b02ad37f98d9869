// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.attribute;

import java.util.UUID;

public class AttributeModifier {
	public enum Operation {
		ADD_NUMBER
	}

	private final UUID id;
	private final String name;
	private final double amount;

	public AttributeModifier(UUID id, String name, double amount, Operation operation) {
		this.id = id;
		this.name = name;
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Only the id decides equality; Bukkit also compares name, amount, operation.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof AttributeModifier && id.equals(((AttributeModifier) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
