package com.gallatia.deluxe.arcade;

/**
 * What the arcade screen is doing, for the back key: 0 is playing, where back leaves for the menu.
 */
public class ArcadeState {
	public static int status = 0;
}
