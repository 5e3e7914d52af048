/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.nortavex.ganja2music;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.nortavex.ganja2music.permission.C2D_MESSAGE";
	}
}
