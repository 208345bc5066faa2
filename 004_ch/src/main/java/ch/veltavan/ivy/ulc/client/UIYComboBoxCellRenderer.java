/*
 * Label-based list renderer for combo boxes whose tool tips are fetched from the server per row.
 * Each render stores the row index. When a tool tip is asked for a row whose text is not yet
 * known, the label sends a toolTipRequest with invokeULC and shows nothing. toolTipResponse later
 * stores the text and replays the saved mouse event through the shared ToolTipManager so the tip
 * appears at once.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.IComponentTemplate;
import com.solvozo.base.client.UILabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthLookAndFeel;

public class UIYComboBoxCellRenderer extends UILabel {

    /**
     * Index of the row last rendered, -1 for the cell shown in the combo box itself; BasicLabel2
     * reads it to decide which row's tool tip is needed.
     */
    private int fRow = -1;

    protected Object createBasicObject(Object[] arguments) {
        return new BasicLabel2();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        getBasicLabel().setIsTemplate(true);
        if (value instanceof String && ((String)value).length() == 0) {
            // Empty strings are rendered as a single space
            setValue(" ");
        } else {
            setValue(value);
        }
        // The index is stored before the component is returned, so a following tool tip query
        // refers to this row.
        setRow(index);
        Component basicComponent = getBasicComponent();
        
        // Under Synth, the cell shown in the combo box itself (index -1) stays transparent
        if (UIManager.getLookAndFeel() instanceof SynthLookAndFeel) {
            if (basicComponent instanceof JLabel) {
                if (index == -1) {
                    ((JLabel)basicComponent).setOpaque(false);
                } else {
                    ((JLabel)basicComponent).setOpaque(true);
                }
            }
        }
        return basicComponent;
    }

    private enum ToolTipState {
        RENDERING, DISPLAYING;
    }

    public class BasicLabel2 extends BasicLabel implements IComponentTemplate {
        
        /**
         * RENDERING: the text held belongs to fLastRow. DISPLAYING: a response has arrived for
         * fRequestedRow and waits to be shown.
         */
        private ToolTipState fToolTipState = ToolTipState.RENDERING;

        private MouseEvent fMouseEvent;
        /**
         * Counts requests sent but not yet answered; only the response that brings it back to zero
         * triggers display.
         */
        private volatile int fPendingRequests = 0;
        private int fLastRow = -1;
        private int fRequestedRow = -1;

        public BasicLabel2() {
                super(UIYComboBoxCellRenderer.this);
        }

        // Loads the tool tip lazily from the server
        public String getToolTipText(MouseEvent event) {
            // Example: a first hover on row 2 in RENDERING with fLastRow -1 sends a request and
            // returns null; after the response (DISPLAYING, fRequestedRow 2) the next call for row
            // 2 returns the text and sets fLastRow to 2.
            if (ToolTipState.DISPLAYING == fToolTipState ? fRequestedRow != fRow : fLastRow != fRow) {
                fPendingRequests++;
                fMouseEvent = event;
                fRequestedRow = fRow;
                // The answer arrives through toolTipResponse
                invokeULC(1, "toolTipRequest", new Integer[] { fRow }); //$NON-NLS-1$
                return null;
            }
            fToolTipState = ToolTipState.RENDERING;
            fLastRow = fRow;
            return super.getToolTipText();
        }
        
        public void toolTipResponse(String toolTipText) {
            fPendingRequests--;
            super.setToolTipText(toolTipText);
            fToolTipState = ToolTipState.DISPLAYING;
            
            if (fPendingRequests == 0) {
                // All requests are answered: show the tool tip now
                Container parent1 = getParent();
                if (parent1 != null) {
                    // The label's grandparent is cast to JList; the replay happens only while the
                    // label has a parent.
                    final JList<?> list = (JList<?>) parent1.getParent();
                            
                    // Call mouseMoved method of tooltip manager with fake event
                    Rectangle bounds = list.getCellBounds(fRequestedRow, fRequestedRow);

                    // Adjust the position so MouseMoved will find the cell
                    Point p = new Point(fMouseEvent.getPoint());
                    // The stored point is relative to the cell; adding the cell origin turns (5,3)
                    // in a cell at y 40 into the list point (5,43).
                    p.translate(bounds.x, bounds.y);
                    MouseEvent newEvent =
                                new MouseEvent(list, fMouseEvent.getID(), fMouseEvent.getWhen(),
                                        fMouseEvent.getModifiers(), p.x, p.y,
                                        fMouseEvent.getClickCount(),
                                        fMouseEvent.isPopupTrigger());
                            
                    // The initial delay is zero only for the replayed move and is restored
                    // afterwards, so just this tip skips the delay.
                    int delay = ToolTipManager.sharedInstance().getInitialDelay();
                    ToolTipManager.sharedInstance().setInitialDelay(0);
                    ToolTipManager.sharedInstance().mouseMoved(newEvent);
                    ToolTipManager.sharedInstance().setInitialDelay(delay);
                }
            }
        }
    }

    public void setRow(int row) {
        this.fRow = row;
    }
}
