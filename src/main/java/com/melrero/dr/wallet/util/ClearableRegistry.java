/*
 * Keeps a static list of objects with a clear method: register appends them, repeats included, and
 * clearAll calls clear on each one in the order registered.
 */
package com.melrero.dr.wallet.util;

import java.util.ArrayList;
import java.util.Arrays;

public class ClearableRegistry {

	public static interface Clearable {
		public void clear();
	}

	public static ArrayList<Clearable> clearables = new ArrayList<>();

	public static void register(Clearable... clearables) {
		ensureInitialized();
		ClearableRegistry.clearables.addAll(Arrays.asList(clearables));
	}

	public static void clearAll() {
		ensureInitialized();
		for (Clearable clearable : clearables) {
			clearable.clear();
		}
	}

	public static void ensureInitialized() {
		// Recreates the list if the public field was set to null, so register and clearAll still
		// work.
		if (clearables == null) {
			clearables = new ArrayList<>();
		}
	}
}
