/*
 * Provides a flat colored strip used as a separator. It is an opaque JLabel with a fixed blue-gray
 * background, and its minimum and preferred sizes are 10 pixels wide and fSeparatorHeight tall, 10
 * by default.
 */
package ch.albevan.ulc.client.widgets;

import com.solvozo.base.client.UIComponent;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class UIOutlookSeparator extends UIComponent {

    public static class OutlookSeparator extends JLabel {

        private static final long serialVersionUID = 2072387329855779856L;

        private int fSeparatorHeight = 10;

        public OutlookSeparator() {
            setOpaque(true);
            setBackground(new Color(120, 143, 196));
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(10, fSeparatorHeight);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(10, fSeparatorHeight);
        }

        public int getSeparatorHeight() {
            return fSeparatorHeight;
        }

        /**
         * Only stored; the new height is seen the next time a layout asks for the size, and
         * nothing is revalidated here.
         */
        public void setSeparatorHeight(int separatorHeight) {
            this.fSeparatorHeight = separatorHeight;
        }
    }

    @Override
    protected Object createBasicObject(Object[] arguments) {
        return new OutlookSeparator();
    }
}
