/*
 * Provides a toggle button drawn as a gradient bar, whose text and icon are painted by a private
 * JLabel rather than by the button's own rendering. The text and icon accessors redirect to that
 * label, and the size methods measure the label and add the margin. paintComponent picks one of
 * four cached gradients from the button model's state, fills the background with it, then paints
 * the label inside the margin. The border and blue gradient colors come from one static palette
 * that is filled lazily and shared by every button. createBasicObject supplies a new button to the
 * UIToggleButton base.
 */
package ch.albevan.ulc.client.widgets;

import ch.albevan.ulc.client.util.ColorUtil;
import ch.albevan.ulc.client.util.LineBorder;

import com.solvozo.base.client.UIToggleButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class UIOutlookButton extends UIToggleButton {

    public static class OutlookButton extends JToggleButton {

        private static final long serialVersionUID = 2072387329855779856L;

        private final JLabel label;

        /**
         * Decides whether the border closes the bottom edge; see setLastButtonInGroup.
         */
        private boolean fLastButtonInGroup = false;

        private static final int GRADIENT_INDEX_DEFAULT = 0;
        private static final int GRADIENT_INDEX_SELECTED = 1;
        private static final int GRADIENT_INDEX_SELECTED_ROLLOVER = 2;
        private static final int GRADIENT_INDEX_ROLLOVER = 3;

        private GradientPaint[] gradientPaints = null;

        /**
         * Shared palette holding a light, a base and a dark shade of one blue, filled once by
         * getColors.
         */
        private static Color[] colors = new Color[3];

        /**
         * The default border omits the bottom line; the last button of a group gets a line on all
         * four sides instead.
         */
        private static final LineBorder DEFAULT_BORDER = new LineBorder(getColors()[2], 1, 1, 0, 1);
        private static final LineBorder LAST_BUTTON_BORDER = new LineBorder(getColors()[2], 1);

        public OutlookButton() {
            this.label = new JLabel();

            label.setFont(label.getFont().deriveFont(Font.BOLD));

            setBorder(DEFAULT_BORDER);

            setFocusable(false);
            setFocusPainted(false);
            setRolloverEnabled(true);
            setContentAreaFilled(true);
            setOpaque(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        public Dimension getMinimumSize() {
            // Width is fixed at 60 regardless of the text; height follows the label plus the
            // vertical margin.
            Dimension dim = label.getPreferredSize();
            dim.width = 60;
            Insets margin = getMargin();
            if (margin != null) {
                dim.height += margin.top;
                dim.height += margin.bottom;
            }
            return dim;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension dim = label.getPreferredSize();
            Insets margin = getMargin();
            if (margin != null) {
                dim.height += margin.top;
                dim.height += margin.bottom;
                dim.width += margin.left;
                dim.width += margin.right;
            }
            return dim;
        }

        /**
         * Fills the palette on the first call, under a lock on the array itself. For the built-in
         * base color, saturation is about 0.39 and brightness about 0.91, so effective brightness
         * is about 0.76. The else branch therefore runs, giving a brighter shade, the base and a
         * darker shade.
         */
        protected static Color[] getColors() {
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
            gradientPaints = new GradientPaint[4];
            final Color[] gradientColors = getColors();
            // Each gradient spans 0 to the height, and the array is rebuilt when the height
            // changes.
            gradientPaints[GRADIENT_INDEX_DEFAULT] = new GradientPaint(0, 0, gradientColors[0], 0, getHeight(), gradientColors[1]);
            // Selected and selected-rollover use the same two orange tones in opposite directions;
            // rollover uses brightened versions of them.
            gradientPaints[GRADIENT_INDEX_SELECTED] = new GradientPaint(0, 0, new Color(251, 230, 148), 0, getHeight(), new Color(238, 149, 21));
            gradientPaints[GRADIENT_INDEX_SELECTED_ROLLOVER] = new GradientPaint(0, 0, new Color(238, 149, 21), 0, getHeight(), new Color(251, 230, 148));
            gradientPaints[GRADIENT_INDEX_ROLLOVER] = new GradientPaint(0, 0, new Color(251, 230, 148).brighter(), 0, getHeight(), new Color(238, 149, 21).brighter());
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (g instanceof Graphics2D) {
                g = g.create();
                Graphics2D g2d = (Graphics2D) g;
                final ButtonModel myModel = getModel();
                // Gradients end at the height, so they are rebuilt on the first paint and after
                // any height change; the default entry's end point serves as the height check.
                if (gradientPaints == null || gradientPaints[GRADIENT_INDEX_DEFAULT].getPoint2().getY() != getHeight()) {
                    initializeGradients();
                }
                int gradientIndex = GRADIENT_INDEX_DEFAULT;
                // Selected wins over pressed and rollover. A pressed, unselected button shows the
                // selected-rollover gradient, so the reversed orange appears while the mouse is
                // down.
                if (myModel.isSelected()) {
                    if (myModel.isRollover()) {
                        gradientIndex = GRADIENT_INDEX_SELECTED_ROLLOVER;
                    } else {
                        gradientIndex = GRADIENT_INDEX_SELECTED;
                    }
                } else if (myModel.isPressed()) {
                    gradientIndex = GRADIENT_INDEX_SELECTED_ROLLOVER;
                } else if (myModel.isRollover()) {
                    gradientIndex = GRADIENT_INDEX_ROLLOVER;
                }
                // super.paintComponent is not called, so the button's own look is replaced by this
                // fill and the label.
                g2d.setPaint(gradientPaints[gradientIndex]);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                // The label is sized to the area inside the margin and is resized only when that
                // area changes. It is drawn through a translated copy of the graphics, which is
                // disposed afterwards.
                int labelWidth = getWidth() - getMargin().left - getMargin().right;
                int labelHeight = getHeight() - getMargin().top - getMargin().bottom;
                if (label.getWidth() != labelWidth || label.getHeight() != labelHeight) {
                    label.setSize(new Dimension(labelWidth, labelHeight));
                }
                g2d.translate(getMargin().left, getMargin().top);
                label.paint(g);
                g.dispose();
            }
        }

        public boolean isLastButtonInGroup() {
            return fLastButtonInGroup;
        }

        public void setLastButtonInGroup(boolean lastButtonInGroup) {
            fLastButtonInGroup = lastButtonInGroup;
            setBorder(lastButtonInGroup ? LAST_BUTTON_BORDER : DEFAULT_BORDER);
        }

        public Icon getIconBig() {
            return getIcon();
        }

        public void setIconBig(Icon iconBig) {
            setIcon(iconBig);
        }

        @Override
        public Icon getIcon() {
            // label is still null while the JToggleButton constructor runs, so these getters
            // return null for any call made then.
            return label != null ? label.getIcon() : null;
        }

        @Override
        public String getText() {
            return label != null ? label.getText() : null;
        }

        @Override
        public void setIcon(Icon defaultIcon) {
            label.setIcon(defaultIcon);
        }

        @Override
        public void setText(String text) {
            label.setText(text);
        }

    }

    @Override
    protected Object createBasicObject(Object[] arguments) {
        return new OutlookButton();
    }
}
