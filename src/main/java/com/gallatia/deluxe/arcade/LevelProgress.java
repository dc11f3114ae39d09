package com.gallatia.deluxe.arcade;

import android.content.Context;
import android.os.Bundle;

import game.free.bubble.bubbleshooter.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The level layouts and where play stands among them. A pack is plain text, one level a line:
 * rows from the top separated by spaces, one character a bubble ('0' to '7' a colour, '-' an
 * empty place). Even rows give columns 0 to 7, odd rows columns 1 to 7; missing rows and places
 * are empty. The built-in pack is res/raw/levels; custom packs come as bytes in the same form.
 */
public class LevelProgress {
	/** The built-in pack, parsed once: the level selector reads a layout for every preview. */
	private static List<byte[][]> builtIn;

	private List<byte[][]> levels;
	private int startingLevel;
	private int currentLevel;

	public LevelProgress(Context ctx, int level) {
		synchronized (LevelProgress.class) {
			if (builtIn == null) {
				builtIn = parse(read(ctx.getResources().openRawResource(R.raw.levels)));
			}
		}
		levels = builtIn;
		startingLevel = currentLevel = level;
	}

	public LevelProgress(byte[] levels, int startingLevel) {
		this.levels = parse(levels);
		this.startingLevel = currentLevel = startingLevel;
	}

	private static byte[] read(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Example: "0123 -1" puts colours 0 to 3 in row 0, columns 0 to 3, and colour 1 at (2, 1). */
	static List<byte[][]> parse(byte[] data) {
		List<byte[][]> list = new ArrayList<byte[][]>();
		for (String line : new String(data).split("\n")) {
			if (line.trim().length() == 0) {
				continue;
			}
			byte[][] level = new byte[8][12];
			for (byte[] column : level) {
				Arrays.fill(column, (byte) -1);
			}
			String[] rows = line.trim().split(" +");
			for (int j = 0; j < rows.length && j < 12; j++) {
				for (int i = 0; i < rows[j].length() && i + j % 2 < 8; i++) {
					char c = rows[j].charAt(i);
					if (c >= '0' && c <= '7') {
						level[i + j % 2][j] = (byte) (c - '0');
					}
				}
			}
			list.add(level);
		}
		return list;
	}

	/** A copy of the current layout, [column 0..7][row 0..11], -1 where empty. */
	public byte[][] getCurrentLevel() {
		byte[][] level = levels.get(currentLevel);
		byte[][] copy = new byte[8][];
		for (int i = 0; i < 8; i++) {
			copy[i] = level[i].clone();
		}
		return copy;
	}

	public int getIndex() {
		return currentLevel;
	}

	public int getLevel() {
		return currentLevel;
	}

	/** Past the last level play goes back to the first. */
	public void nextLevel() {
		currentLevel = (currentLevel + 1) % levels.size();
	}

	public void setLevel(int index) {
		currentLevel = index;
	}

	public int getLevelCount() {
		return levels.size();
	}

	public void save(Bundle b) {
		b.putInt("LevelProgress-currentLevel", currentLevel);
	}

	public void load(Bundle b) {
		currentLevel = b.getInt("LevelProgress-currentLevel", currentLevel);
	}

	public void reset() {
		currentLevel = startingLevel;
	}
}
