/*
 * Provides a label drawn as an arrow-shaped step of a process chain: a filled polygon with a
 * shaded rim, a pointed right end and, except on the first step, a notched left end. BasicLabel
 * paints the text and icon on top. The text position comes from an empty border that
 * setTextAlignment recomputes from the height and the first-step flag. Sizes are clamped to a
 * 16-pixel minimum height, and a preferred width of 0 lets the width follow the text, which
 * setFont keeps up to date.
 */
package ch.albevan.ulc.client.widgets;

import com.solvozo.base.client.UILabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;

public class UIProcessStep extends UILabel {

    @Override
    protected Object createBasicObject(Object[] arguments) {
        return new ProcessStep();
    }

    public class ProcessStep extends BasicLabel {

        private static final long serialVersionUID = 2072387329855779856L;

        private int fBorderSize = 4;
        private boolean fFirstStep = true;
        private Color fBaseColor = new Color(160, 160, 255);

        private static final int GRADIENT_INDEX_BACKGROUND = 0;
        private static final int GRADIENT_INDEX_BORDER = 1;
        private static final int GRADIENT_INDEX_LIGHT = 2;

        private GradientPaint fGradientPaints[] = null;

        /**
         * preferredSize and minSize are the very Dimension objects passed in, and they are changed
         * in place.
         */
        private Dimension preferredSize = null;
        private Dimension minSize = null;
        private int fMinHeight = 16;
        private int leftRightInset = 3;
        private boolean freeWidth = false;

        public ProcessStep() {
            super(UIProcessStep.this);
            // Sets the initial insets for a 16-pixel height; for a first step that gives 4 top and
            // bottom, 7 left and 9 right.
            setTextAlignment(fMinHeight);
        }

        private void initializeGradients() {

            fGradientPaints = new GradientPaint[3];

            fGradientPaints[GRADIENT_INDEX_BACKGROUND] = new GradientPaint(0, 0, new Color(255, 255, 255, 0), 0, getHeight(),
                    new Color(255, 255, 255, 64));
            // A diagonal, cyclic fade from translucent black to clear, repeating every half
            // height; it darkens the rim.
            fGradientPaints[GRADIENT_INDEX_BORDER] = new GradientPaint(0, 0, new Color(0, 0, 0, 64), getHeight() / 2, getHeight() / 2,
                    new Color(0, 0, 0, 0), true);
            fGradientPaints[GRADIENT_INDEX_LIGHT] = new GradientPaint(0, 0, new Color(255, 255, 255, 255), 0, getHeight() / 3, new Color(255,
                    255, 255, 0));
        }

        @Override
        protected void paintComponent(Graphics g) {

            if (g instanceof Graphics2D) {
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                if (fGradientPaints == null || fGradientPaints[GRADIENT_INDEX_BACKGROUND].getPoint2().getY() != getHeight()) {
                    initializeGradients();
                }

                int x = 0;
                int y = 0;
                int w = getWidth();
                int height = getHeight();

                // The shape is one pixel larger than the component, so the polygon's right and
                // bottom edges fall just outside the visible area.
                Shape outer = createProcessStepShape(x, y, w + 1, height + 1);
                g2d.setPaint(fBaseColor);
                g2d.fill(outer);
                g2d.setPaint(fGradientPaints[GRADIENT_INDEX_BORDER]);
                g2d.fill(outer);

                // calculate margin depending on if it is the first step
                double factor = fFirstStep ? 1 : 1.75;
                // The inner shape is inset by fBorderSize at the top, bottom and right. On the
                // left it is inset by 1.75 times that for a notched step. With border 4 and a 100
                // by 24 non-first step, that gives x 7, width 89 and height 17.
                Shape inner = createProcessStepShape((int) (x + fBorderSize * factor), y + fBorderSize, (int) (w - fBorderSize - fBorderSize
                        * factor), height - fBorderSize - fBorderSize + 1);
                g2d.setPaint(fBaseColor);
                g2d.fill(inner);
                g2d.setPaint(fGradientPaints[GRADIENT_INDEX_BACKGROUND]);
                g2d.fill(inner);
                g2d.setPaint(fGradientPaints[GRADIENT_INDEX_LIGHT]);
                g2d.fill(inner);

                // BasicLabel then draws the text and icon over the shape, placed by the empty
                // border from setTextAlignment.
                super.paintComponent(g2d);
                g2d.dispose();

            }

        }

        /**
         * Builds a closed 7-point polygon from the top-left: the notch point at mid height (flush
         * left for the first step), bottom-left, bottom-right before the tip, the tip at mid
         * height, top-right, then back. For x 0, width 100, height 24 on a non-first step, the x
         * points are 0, 6, 0, 93, 99, 93, 0.
         */
        private Shape createProcessStepShape(int x, int y, int w, int height) {
            final int middle = height / 2;
            final int rightIdent = height / 4;
            final int leftIdent = fFirstStep ? 0 : rightIdent;

            int[] xpoints = new int[] { x, x + leftIdent, x, x + w - 1 - rightIdent, x + w - 1, x + w - 1 - rightIdent, x };
            int[] ypoints = new int[] { y, y + middle, y + height - 1, y + height - 1, y + middle, y, y };

            return new Polygon(xpoints, ypoints, xpoints.length);
        }

        /**
         * The height is raised in place on the given Dimension, so (50, 10) becomes (50, 16); null
         * clears the minimum.
         */
        @Override
        public void setMinimumSize(Dimension minimumSize) {

            minSize = minimumSize;
            if (minSize != null) {
                // the minimum height is at least fMinHeight
                minSize.height = Math.max(minSize.height, fMinHeight);
            }

            super.setMinimumSize(minSize);
            repaint();
        }

        @Override
        public void setPreferredSize(Dimension prefSize) {
            preferredSize = prefSize;

            if (preferredSize == null) {
                super.setPreferredSize(preferredSize);
                setTextAlignment(fMinHeight);
                return;
            }
            // the height is at least the minimum height
            preferredSize.height = minSize != null && prefSize.height < minSize.height ? minSize.height : prefSize.height < fMinHeight ? fMinHeight
                    : prefSize.height;
            // The resulting height is the larger of the given height and the minimum height, or of
            // the given height and 16 when no minimum is set. With a minimum size set, a given
            // width other than 0 is raised to the minimum width.
            if (minSize != null && prefSize.width != 0) {
                preferredSize.width = Math.max(preferredSize.width, minSize.width);
            }

            // preferredSize and prefSize are one object, so a negative width already raised to a
            // positive minimum width counts as fixed. Only 0, or a width that is still not
            // positive, makes the width free and derived from the text.
            if (prefSize.width <= 0) {
                preferredSize.width = recalculateWidth();
                freeWidth = true;
            } else {
                freeWidth = false;
            }

            setTextAlignment(preferredSize.height);
            super.setPreferredSize(preferredSize);
        }

        /**
         * Example: text 50 wide on a non-first step 24 high with no icon gives 50 + 8 + 6 + 6 = 70
         * from getLabelLength, then 24 / 8 = 3 more, for 73.
         */
        private int recalculateWidth() {
            int w = 0;
            final int len = getLabelLength(preferredSize.height);
            // if a minimum size is set, it must have a minimum width too
            w = minSize != null ? Math.max(len, minSize.width) : len;

            // one eighth of the height as free space around the text
            w += preferredSize.height / 8;
            return w;
        }

        /**
         * The left inset is the border plus 3, plus a quarter of the height for a notched step.
         * The right inset is the border plus 3 plus an eighth of the height. At height 24 on a
         * non-first step: left 13, right 10.
         */
        private void setTextAlignment(int height) {

            // set label insets
            int right = fBorderSize + leftRightInset;
            final int ident = height / 4;
            int left = right;
            if (!fFirstStep) {
                left += ident;
            }

            // add half of the indent on the right
            right = (int) (right + ident * 0.5);

            setBorder(BorderFactory.createEmptyBorder(fBorderSize, left, fBorderSize, right));

        }

        private int getLabelLength(int height) {
            final Rectangle2D rec = getTextBound();
            // add the borders
            int w = (int) rec.getWidth() + fBorderSize * 2 + leftRightInset * 2;
            // add the width of the leading icon
            if (getIcon() != null) {
                w += getIcon().getIconWidth() + getIconTextGap();
            }
            // add the length used for the starting edge if it is not first step
            if (!isFirstStep()) {
                // The notch takes a quarter of the height, using 16 when the height is smaller.
                w += (height < fMinHeight ? fMinHeight : height) / 4;
            }
            return w;
        }

        private Rectangle2D getTextBound() {
            // get the bounds to calculate label
            final FontMetrics metric = getFontMetrics(getFont());
            // getGraphics gives a new context, or null when the component isn't displayable; a
            // non-null context is disposed after measuring.
            final Graphics graphics = getGraphics();
            try {
                return metric.getStringBounds(getText(), graphics);
            } finally {
                if (graphics != null) {
                    graphics.dispose();
                }
            }
        }

        @Override
        public void setFont(Font font) {
            super.setFont(font);
            // freeWidth stays false until a preferred size with width 0 is set, so font changes
            // before that only change the font.
            if (freeWidth) {
                // if preferred width is to be calculated, do that now for the new font
                preferredSize.width = recalculateWidth();

                // redo alignment and reapply the preferred size
                setTextAlignment(preferredSize.height);
                super.setPreferredSize(preferredSize);
            }
        }

        public int getBorderSize() {
            return fBorderSize;
        }

        public void setBorderSize(int borderSize) {
            this.fBorderSize = borderSize;
        }

        public boolean isFirstStep() {
            return fFirstStep;
        }

        public void setFirstStep(boolean firstStep) {
            this.fFirstStep = firstStep;
            // Recomputes the insets for the current height, at least 16, because the notch changes
            // the left inset; the preferred width is left as it is.
            setTextAlignment(getHeight() <= fMinHeight ? fMinHeight : getHeight());
        }

        public void setBaseColor(Color baseColor) {
            this.fBaseColor = baseColor;
            // Clearing the cache makes the next paint rebuild the gradients; the base color itself
            // is read directly while painting.
            fGradientPaints = null;
        }

        public void setFontStyle(int style) {
            setFont(getFont().deriveFont(style));
        }

        public void setFontSize(int size) {
            setFont(getFont().deriveFont((float) size));
        }

        @Override
        public void setIcon(Icon icon) {
            super.setIcon(icon);
            // An icon sets a preferred height of the icon height plus twice the border, e.g. 16 +
            // 8 = 24. The width is set to 0 so it is derived from the text and icon.
            if (icon != null) {
                // height from the icon plus borders; width 0 lets the width be calculated
                setPreferredSize(new Dimension(0, icon.getIconHeight() + fBorderSize * 2));
            }
        }
    }
}
