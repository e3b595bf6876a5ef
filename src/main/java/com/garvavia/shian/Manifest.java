/*
 * Exposes the app's custom JPush message permission name as a string constant.
 */
package com.garvavia.shian;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.garvavia.shian.permission.JPUSH_MESSAGE";
	}
}
