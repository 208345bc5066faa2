/*
 * Swing border that paints solid lines in one color, with a separate thickness on each side and
 * each line growing inward from the component edge. The same four widths are what paintBorder
 * draws and what the insets report, so layout reserves exactly the painted space.
 */
package ch.albevan.ulc.client.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class LineBorder extends AbstractBorder {
    private int fTop;
    private int fLeft;
    private int fBottom;
    private int fRight;
    private Color fLineColor;

    public LineBorder(Color color) {
        this(color, 1, 1, 1, 1);
    }

    public LineBorder(Color color, int thickness) {
        this(color, thickness, thickness, thickness, thickness);
    }

    /**
     * Thicknesses are in pixels; 0 means that side is neither drawn nor reserved.
     */
    public LineBorder(Color color, int top, int left, int bottom, int right) {
        fLineColor = color;
        fTop = top;
        fBottom = bottom;
        fLeft = left;
        fRight = right;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color oldColor = g.getColor();
        g.setColor(fLineColor);
        // Each side draws one 1-pixel line per unit of thickness, stepping inward: with top 2 on
        // an area starting at y, it draws rows y and y+1. Sides overlap at the corners.
        if (fTop > 0) {
            for (int i = 0; i < fTop; i++) {
                g.drawLine(x, y + i, x + width - 1, y + i);
            }
        }
        if (fBottom > 0) {
            for (int i = 0; i < fBottom; i++) {
                g.drawLine(x, y + height - 1 - i, x + width - 1, y + height - 1 - i);
            }
        }
        if (fLeft > 0) {
            for (int i = 0; i < fLeft; i++) {
                g.drawLine(x + i, y, x + i, y + height - 1);
            }
        }
        if (fRight > 0) {
            for (int i = 0; i < fRight; i++) {
                g.drawLine(x + width - 1 - i, y, x + width - 1 - i, y + height - 1);
            }
        }
        g.setColor(oldColor);
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(fTop, fLeft, fBottom, fRight);
    }

    /**
     * Fills the caller's Insets rather than allocating a new one, and returns that same object.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = fLeft;
        insets.right = fRight;
        insets.top = fTop;
        insets.bottom = fBottom;
        return insets;
    }

    public Color getLineColor() {
        return fLineColor;
    }

    public int getTop() {
        return fTop;
    }

    public int getLeft() {
        return fLeft;
    }

    public int getBottom() {
        return fBottom;
    }

    public int getRight() {
        return fRight;
    }

}
