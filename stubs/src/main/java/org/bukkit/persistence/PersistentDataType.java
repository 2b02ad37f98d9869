// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.persistence;

// P is the stored (primitive) type, C the type the caller sees
public final class PersistentDataType<P, C> {
	public static final PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);

	private final Class<C> complexType;

	private PersistentDataType(Class<C> complexType) {
		this.complexType = complexType;
	}

	public Class<C> getComplexType() {
		return complexType;
	}
}
