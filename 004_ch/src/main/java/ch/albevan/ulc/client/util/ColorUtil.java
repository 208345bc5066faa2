package ch.albevan.ulc.client.util;

import java.awt.Color;

public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Creates new color only from the given one but the brightness is (if
     * possible) the next step above this color.
     * 
     * @param color
     *            The given basic color.
     * @return The new one with higher brightness.
     */
    public static Color brighter(Color color) {
        // Hue comes from the original color; only saturation and brightness come from
        // Color.brighter(), whose clipping at 255 can shift the hue.
        Color customColor = color;
        float[] hsb = new float[3], hsbAfter;
        hsb = Color.RGBtoHSB(customColor.getRed(), customColor.getGreen(), customColor.getBlue(), hsb);
        customColor = customColor.brighter();
        hsbAfter = Color.RGBtoHSB(customColor.getRed(), customColor.getGreen(), customColor.getBlue(), null);

        return Color.getHSBColor(hsb[0], hsbAfter[1], hsbAfter[2]);
    }

    /**
     * Creates new color only from the given one but the brightness is (if
     * possible) the next step darker this color.
     * 
     * @param color
     *            The given basic color.
     * @return The new one with lower brightness.
     */
    public static Color darker(Color color) {
        // Same scheme as brighter(): the original hue is kept and only saturation and brightness
        // come from Color.darker().
        Color customColor = color;
        float[] hsb = new float[3], hsbAfter;
        hsb = Color.RGBtoHSB(customColor.getRed(), customColor.getGreen(), customColor.getBlue(), hsb);
        customColor = customColor.darker();
        hsbAfter = Color.RGBtoHSB(customColor.getRed(), customColor.getGreen(), customColor.getBlue(), null);

        return Color.getHSBColor(hsb[0], hsbAfter[1], hsbAfter[2]);
    }

    /**
     * Calculates the effective brightness of a color as the mean of its
     * inverted saturation and its brightness.
     * 
     * @param color
     *            The color which effective brightness has to be calculate.
     * @return The effective brightness from 0 to 1, 1 is the lightest.
     */
    public static float getEffBrightness(Color color) {
        float[] hsb = new float[3];
        hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // Examples: white (s 0, b 1) gives 1; pure red (s 1, b 1) gives 0.5; black (s 0, b 0) also
        // gives 0.5.
        return (1f - hsb[1] + hsb[2]) / 2f;
    }

    /**
     * Calculates the middle color between two color values and create this new
     * color.
     * 
     * @param c1
     *            The first color.
     * @param c2
     *            The second color.
     * @return The middle color of both colors.
     */
    public static Color getMiddleColor(Color c1, Color c2) {
        // Integer division truncates, so 255 and 0 give 127. Alpha is ignored and the result is
        // opaque.
        return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2, (c1.getBlue() + c2.getBlue()) / 2);
    }

    public static String getHexStringByColor(Color c) {
        if (c == null) {
            // A null color gives null.
            return null;
        }
        String string = null;
        // The mask drops alpha, and toHexString omits leading zeros, so the loop pads: (0,0,255)
        // gives "ff", padded to "0000ff".
        string = Integer.toHexString(c.getRGB() & 0xffffff);
        while (string.length() < 6) {
            string = "0" + string;
        }
        return string;
    }
}
