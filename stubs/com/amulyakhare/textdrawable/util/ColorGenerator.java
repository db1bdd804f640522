/*
 * Stand-in for the TextDrawable library's colour generator: the app only keeps a reference to
 * the material palette and draws with its own accent colour.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator();
}
