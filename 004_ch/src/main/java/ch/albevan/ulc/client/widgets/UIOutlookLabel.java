/*
 * Provides a label drawn on the same blue vertical gradient as the outlook buttons, with a
 * one-pixel dark line along the bottom. Text and icon are held by an inner JLabel painted over the
 * gradient, offset by a margin that is 5 pixels on the left by default. The size methods measure
 * that JLabel and add the same margin. Unlike the button, each label keeps its own palette and
 * gradient.
 */
package ch.albevan.ulc.client.widgets;

import ch.albevan.ulc.client.util.ColorUtil;
import ch.albevan.ulc.client.util.LineBorder;

import com.solvozo.base.client.UILabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;

public class UIOutlookLabel extends UILabel {

    public class OutlookLabel extends BasicLabel {

        private static final long serialVersionUID = 2072387329855779856L;

        /**
         * Not opaque, so painting it leaves the gradient behind the text visible.
         */
        private JLabel label = new JLabel();
        private Insets fMargin = new Insets(0, 5, 0, 0);

        private GradientPaint gradientPaint = null;
        private Color colors[] = new Color[3];
        /**
         * This works at field initialisation because colors is declared, and therefore assigned,
         * earlier.
         */
        private LineBorder fDefaultBorder = new LineBorder(getColors()[2], 0, 0, 1, 0);

        public OutlookLabel() {
            super(UIOutlookLabel.this);
            setBorder(fDefaultBorder);
            setFocusable(false);
            setOpaque(true);
            label.setOpaque(false);
        }

        /**
         * Same shade derivation as the button palette, but per instance; the lock is on this
         * label's own array.
         */
        protected Color[] getColors() {
            synchronized (colors) {
                if (colors[0] == null) {
                    Color baseColor = new Color(142, 170, 233);
                    if (ColorUtil.getEffBrightness(baseColor) > 0.9) {
                        colors[0] = baseColor;
                        colors[1] = ColorUtil.darker(baseColor);
                        colors[2] = ColorUtil.darker(colors[1]);
                    } else {
                        colors[0] = ColorUtil.brighter(baseColor);
                        colors[1] = baseColor;
                        colors[2] = ColorUtil.darker(colors[1]);
                    }
                }
            }
            return colors;
        }

        private void initializeGradients() {
            final Color[] gradientColors = getColors();
            // The gradient spans the height and is rebuilt when the height changes.
            gradientPaint = new GradientPaint(0, 0, gradientColors[0], 0, getHeight(), gradientColors[1]);
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (g instanceof Graphics2D) {
                g = g.create();
                Graphics2D g2d = (Graphics2D) g;
                // Rebuilt on the first paint and whenever the height differs from the gradient's
                // end point.
                if (gradientPaint == null || gradientPaint.getPoint2().getY() != getHeight()) {
                    initializeGradients();
                }
                g2d.setPaint(gradientPaint);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                // Unlike the button, the inner label is resized on every paint.
                Insets m = getMargin();
                label.setSize(new Dimension(getWidth() - m.left - m.right, getHeight() - m.top - m.bottom));
                g2d.translate(m.left, m.top);
                label.paint(g2d);
                g.dispose();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return addMargin(label.getPreferredSize());
        }

        @Override
        public Dimension getMaximumSize() {
            return addMargin(label.getMaximumSize());
        }

        /**
         * Grows the given Dimension in place and returns it; a null margin leaves it unchanged.
         */
        public Dimension addMargin(Dimension dim) {
            Insets margin = getMargin();
            if (margin != null) {
                dim.height += margin.top;
                dim.height += margin.bottom;
                dim.width += margin.left;
                dim.width += margin.right;
            }
            return dim;
        }

        public Insets getMargin() {
            return fMargin;
        }

        /**
         * Only stored; it is read at the next paint and the next size query.
         */
        public void setMargin(Insets margin) {
            fMargin = margin;
        }

        @Override
        public Icon getIcon() {
            return label != null ? label.getIcon() : null;
        }

        @Override
        public String getText() {
            return label != null ? label.getText() : null;
        }

        /**
         * BasicLabel's constructor runs before label is assigned, so calls made during
         * construction are ignored rather than reaching a null label.
         */
        @Override
        public void setIcon(Icon icon) {
            if (label != null) {
                label.setIcon(icon);
            }
        }

        @Override
        public void setText(String text) {
            if (label != null) {
                label.setText(text);
            }
        }

    }

    @Override
    protected Object createBasicObject(Object[] arguments) {
        return new OutlookLabel();
    }

}
