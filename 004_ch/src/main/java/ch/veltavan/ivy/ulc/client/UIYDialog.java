/*
 * Client-side dialog whose Swing peer is an IvyBasicDialog, owned by the parent Frame or Dialog
 * when there is one. Whenever the dialog gains focus, it fires a property change on the topmost
 * window of its owner chain; UIYFrame listens for this to track the last active window. When asked
 * to center without a reference component, the dialog centers on the screen of its owner, else of
 * the active window, else of the default screen device, which places it on the right monitor in a
 * multi-screen setup.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.util.annotation.BugfixPatch;

import com.solvozo.base.client.UIDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.FocusManager;

@BugfixPatch(
        ivyIssue = "22212",
        library = "ulc",
        description = "Modal dialog in multi screen environment")
public class UIYDialog extends UIDialog {

	protected Object createBasicObject(Object[] arguments) {

		// The parent window's type picks the matching Swing dialog constructor; any other parent,
		// including none, yields a dialog without an owner.
		Window parentWindow = getBasicParentWindow(arguments);
		IvyBasicDialog dialog = null;
		if (parentWindow instanceof Frame) {
			dialog = new IvyBasicDialog((Frame) parentWindow);
		} else if (parentWindow instanceof Dialog) {
			dialog = new IvyBasicDialog((Dialog) parentWindow);
		} else {
			dialog = new IvyBasicDialog();
		}
		addWindowListener(dialog);
		return dialog;
	}

	private void addWindowListener(IvyBasicDialog dialog) {
        dialog.addWindowFocusListener(new WindowFocusListener() {

            @Override
            public void windowGainedFocus(WindowEvent e) {

                Window ancestor = dialog.getAncestorWindow();
                if (ancestor != null) {
                // The old and new values differ because firePropertyChange sends no event when
                // they are equal; the values themselves carry no meaning.
                ancestor.firePropertyChange(UIYFrame.OWNED_DIALOG_FOCUS_GAINED, 0L, 1L);
                }
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                // nothing to do
            }
        });
	}

	public class IvyBasicDialog extends BasicDialog {
		
		public IvyBasicDialog(Frame parentWindow) {
			super(UIYDialog.this, parentWindow);
		}

		public IvyBasicDialog(Dialog parentWindow) {
			super(UIYDialog.this, parentWindow);
		}

		public IvyBasicDialog() {
			super(UIYDialog.this);
		}
        
        public Window getAncestorWindow() {
            return getAncestorWindow(getOwner());
        }

        /**
         * Follows getOwner() recursively until it reaches a window without an owner and returns
         * that window. For example, a dialog owned by a dialog owned by a frame returns the frame.
         */
        private Window getAncestorWindow(Window childDialog) {

            Window owner = childDialog.getOwner();
            if (owner == null) {
                return childDialog;
            }
            return getAncestorWindow(owner);
        }

        @Override
        public void setLocationRelativeTo(Component c) {
            // without a component, center on the screen of the owner or the active window
            if (c != null) {
                // keep the default behaviour if a component is given
                super.setLocationRelativeTo(c);
                return;
            }
            
            GraphicsConfiguration gc = evaluateCurrentGraphicsConfiguration();
            
            // use bounds to respect possible multiple screen
            Rectangle screen = gc.getBounds();
            Dimension size = getSize();
            
            // Example: screen bounds at x=1920, y=0 of size 1920x1080 and a 400x300 dialog give
            // the location (2680, 390), centered on the second screen.
            setLocation(screen.x + (screen.width - size.width) / 2,  screen.y + (screen.height - size.height) / 2);
        }

        /**
         * Tries different way to get the current focused window to get the graphics configuration
         */
        private GraphicsConfiguration evaluateCurrentGraphicsConfiguration() {
            // The order is the owner first, then the focus manager's active window, then the
            // default screen device.
            if (getOwner() != null) {
                return getOwner().getGraphicsConfiguration();
            }
            
            if (FocusManager.getCurrentManager().getActiveWindow() != null) {
                return FocusManager.getCurrentManager().getActiveWindow().getGraphicsConfiguration();
            }
            
            return GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getDefaultScreenDevice().getDefaultConfiguration();
        }
	}

}
