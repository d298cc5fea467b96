/*
 * Checked exception that names the UUID whose backpack could not be loaded and keeps the
 * underlying cause.
 */
package de.valvolix.ChestBackpack.main;

import java.util.UUID;

public class CannotLoadBackpackException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public CannotLoadBackpackException(UUID uuid, Throwable cause) {
		super("Cannot load backpack of " + uuid, cause);
	}
}
