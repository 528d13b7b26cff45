package com.amulyakhare.textdrawable.util;

/**
 * A stand-in for the TextDrawable library's colour picker (not served; see TextDrawable): MATERIAL
 * is the palette, getColor(key) the same colour for the same key.
 */
public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{0xFFE53935, 0xFF8E24AA,
            0xFF3949AB, 0xFF00897B, 0xFF7CB342, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
