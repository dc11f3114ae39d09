package com.gallatia.deluxe.gallatia;

/**
 * The puzzle screen's dialog state, read by GallaTiaActivity's back key.
 */
public class GameState {

	/** 0 while playing; set by GameView while a round is over or a popup is up. */
	public static int dialogState;
}
