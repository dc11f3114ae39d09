/*
 * Draws digit strings by cutting slices from one horizontal sprite bitmap: a character's index in
 * characters selects the slice from position[index] to position[index+1]. paintChar clips the
 * canvas to that slice and shifts the bitmap so the slice lands at x, and print and printWhite
 * move x right by each returned width. getStrWidth adds up the same widths without drawing, and
 * both constructors scale the slice bounds once.
 */
package com.gallatia.deluxe.wanguitl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * MyFont.java : This class is using for paint a sprite, can be a font
 */

public class MyFont {

	/**
	 * Index i here pairs with slice i of position, so position holds one more bound than there are
	 * characters; the default digits use 24-pixel slices.
	 */
	private char[] characters = { '0', '1', '2', '3', '4', '5', '6', '7', '8','9'};
	//值是标记每个字符在图片上对应字符串的起始位置，如0的起始位置是0,1的起始位置是24
	private int[] position = { 0, 24, 48, 72,
			96, 120, 144, 168, 192, 216, 240 };
	// -----when draw a string, the separate width between character
	public int SEPARATOR_WIDTH = 1;
	// ---- the width of space character
	public int SPACE_CHAR_WIDTH = 6;

	private float fontHeight = 0.0f;

	public void setCharacters(char[] characters) {
		this.characters = characters;
	}

	private Bitmap fontMap = null;

	/**
	 * Creates a font from a bitmap, scaling the character positions.
	 * 
	 * @param bmp
	 */
	public MyFont(Bitmap bmp, float scale) {
		fontMap = bmp;
		fontHeight = bmp.getHeight();

		// Compound assignment truncates each scaled bound to int; with scale 1.5, 24 becomes 36
		// and 216 becomes 324, and the separator below becomes 1.
		for (int i = 0; i < position.length; i++)
			position[i] *= scale;
		SEPARATOR_WIDTH = (int)(1 * scale);

	}

	public MyFont(Bitmap bmp, int characters[], float scale) {
		// The caller's array is kept and then scaled in place below, so that array is modified.
		this.position = characters;
		fontMap = bmp;
		fontHeight = bmp.getHeight();

		for (int i = 0; i < position.length; i++)
			position[i] *= scale;
		SEPARATOR_WIDTH = (int)(1 * scale);
	}

	public float getFontHeight() {
		return fontHeight;
	}

	public final void print(String s, int x, int y, Canvas c, Paint pen) {

		int len = s.length();
		for (int i = 0; i < len; i++) {
			char showingChar = s.charAt(i);
			x += paintChar(showingChar, x, y, c, 0, pen);
		}
	}

	public final void print(int s, float x, float y, Canvas c, Paint pen) {
		print("" + s, (int) x, (int) y, c, pen);
	}

	public final void print(String s, float x, float y, Canvas c, Paint pen) {
		print("" + s, (int) x, (int) y, c, pen);
	}

	/*
	 * 
	 * 书写白色数字
	 */
	public final void printWhite(String s, int x, int y, Canvas c, Paint pen) {

		int len = s.length();
		for (int i = 0; i < len; i++) {
			char showingChar = s.charAt(i);
			// The slice index is shifted by 62, so position must hold at least index + 64 bounds
			// for every digit drawn this way.
			x += paintChar(showingChar, x, y, c, 62, pen);
		}
	}

	/*
	 * 画出指定字符串中的指定宽度的一个字符 ----- return: the width of the character
	 */
	public final int paintChar(char showingChar, int x, int y, Canvas c,
			int start, Paint pen) {

		int charWidth = 0;
		// ---- a space takes SPACE_CHAR_WIDTH
		if (showingChar == ' ') {
			charWidth = SPACE_CHAR_WIDTH + SEPARATOR_WIDTH;
		} else {
			int index = getCharIndex(showingChar);
			// A character not in characters draws nothing and adds no width, not even a separator.
			if (index == -1)
				charWidth = 0;
			else {
				index += start;
				int backend = position[index + 1];

				charWidth = backend - position[index];

				c.save();
				// Clipping to the slice width hides the neighbouring glyphs, and drawing at x -
				// position[index] puts the slice's left edge at x.
				c.clipRect(x, y, x + charWidth, y + fontHeight);

				c.drawBitmap(fontMap, x - position[index], y, pen);
				c.restore();

				charWidth += SEPARATOR_WIDTH;
			}
		}

		return charWidth;
	}

	/*
	 * 
	 * 在字符列表中查找指定的字符 ---- return: -1 if not found
	 */
	private final int getCharIndex(char c) {
		int i = 0;
		int len = characters.length;
		while (i < len) {
			if (characters[i] == c)
				return i;
			i++;
		}
		return -1;
	}

	/*
	 * 
	 * 取得指定字符串的长度
	 */

	public int getStrWidth(int s) {
		return getStrWidth("" + s);
	}

	public int getStrWidth(String s) {

		int strWidth = 0;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char showingChar = s.charAt(i);

			// ---- a space takes SPACE_CHAR_WIDTH
			if (showingChar == ' ') {
				strWidth += SPACE_CHAR_WIDTH + SEPARATOR_WIDTH;
			} else {
				int index = getCharIndex(showingChar);

				if (index != -1) {
					int backend = position[index + 1];
					strWidth += backend - position[index] + SEPARATOR_WIDTH;
				}
			}
		}
		// The last character's trailing separator is removed, so an empty string returns
		// -SEPARATOR_WIDTH.
		return strWidth - SEPARATOR_WIDTH;
	}

	/**
	 * @return the sEPARATOR_WIDTH
	 */
	public int getSEPARATOR_WIDTH() {
		return SEPARATOR_WIDTH;
	}

	public void setSEPARATOR_WIDTH(int separatorWidth) {
		SEPARATOR_WIDTH = separatorWidth;
	}

	public void cleanUp() {

		if (fontMap != null) {
			// Nulling fontMap after recycling makes a second cleanUp call do nothing.
			fontMap.recycle();
			fontMap = null;
		}
	}
}
