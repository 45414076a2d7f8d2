/*
 * Exposes a package-prefixed permission name as a string constant.
 */
package com.ralrirel.psl;

public final class Manifest 
{
	public static final class permission 
	{
		/**
		 * Both operands are literals, so the concatenation becomes a compile-time constant.
		 */
		public static final String C2D_MESSAGE = "com.ralrirel.psl" + ".permission.C2D_MESSAGE";
	}
}
