// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// One attribute of an entity: base value plus modifiers (only ADD_NUMBER exists here).
public class AttributeInstance {
	private final double base;
	private final List<AttributeModifier> modifiers = new ArrayList<>();

	public AttributeInstance(Attribute attribute, double base) {
		this.base = base;
	}

	public Collection<AttributeModifier> getModifiers() {
		return new ArrayList<>(modifiers);
	}

	public void addModifier(AttributeModifier modifier) {
		if (modifiers.contains(modifier)) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		modifiers.add(modifier);
	}

	public void removeModifier(AttributeModifier modifier) {
		modifiers.remove(modifier);
	}

	public double getValue() {
		// No clamping to the attribute's range here, unlike the game.
		double v = base;
		for (AttributeModifier m : modifiers) v += m.getAmount();
		return v;
	}
}
