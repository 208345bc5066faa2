/*
 * Client-side frame whose Swing peer is an IvyBasicFrame carrying the Ivy application icons.
 * Listeners record the frame's size and location while it is not maximized and send those last
 * values to the server state when it becomes maximized. A session timeout handler is told the
 * frame is the last active window when it gains focus, or when an owned dialog fires
 * OWNED_DIALOG_FOCUS_GAINED on it. An undecorated frame is maximized to its screen's bounds minus
 * the primary screen's insets.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.richdialog.client.IconFactory;

import com.solvozo.base.client.UIFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class UIYFrame extends UIFrame {
  
    /**
     * Property name that UIYDialog fires on the topmost owner window when one of its dialogs gains
     * focus.
     */
    public static final String OWNED_DIALOG_FOCUS_GAINED = "ch.veltavan.vn-dialog-focused"; //$NON-NLS-1$
    
    /**
     * Last size seen while the frame was not maximized; it is sent to the server when the frame is
     * maximized.
     */
    private Dimension fSizeBeforeMaximization;

    private Point fWindowLocationBeforeMaximization;

    public class IvyBasicFrame extends BasicFrame {
        
        public IvyBasicFrame() {
            super(UIYFrame.this);
        }
        
        @Override
        public synchronized void setExtendedState(int state) {

            // workaround to prevent maximizing above task bar
            if (state == Frame.MAXIMIZED_BOTH && isUndecorated()) {
                GraphicsConfiguration gc = getConfiguration();
                Insets insets = getScreenInsets(gc.getDevice());
                Rectangle rect = gc.getBounds();
    
                // Example: primary screen bounds of 1920x1080 at (0,0) with a 40 pixel bottom
                // inset give maximized bounds of (0, 0, 1920, 1040).
                rect.x = insets.left;
                rect.y = insets.top;
                rect.width = rect.width - insets.left - insets.right;
                rect.height = rect.height - insets.top - insets.bottom;
    
                setMaximizedBounds(rect);
            }
    
            super.setExtendedState(state);
        }
    
        private GraphicsConfiguration getConfiguration() {
            // The screen is chosen by the point at the window's horizontal center and top edge.
            // For example, a 200 pixel wide window at x=1900 has its center at 2000, which lies on
            // a second screen starting at x=1920. If no screen contains that point, the frame's
            // current configuration is used.
            int windowCenterX = getX() + getWidth() / 2;
    
            // determine the screen window belongs to
            GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            for (GraphicsDevice screenDevice : screenDevices) {
                GraphicsConfiguration defaultConfiguration = screenDevice.getDefaultConfiguration();
                Rectangle screenBounds = defaultConfiguration.getBounds();
                if (screenBounds.contains(windowCenterX, getY())) {
                    return defaultConfiguration;
                }
            }
    
            return super.getGraphicsConfiguration();
        }
    
        private Insets getScreenInsets(GraphicsDevice device) {
            // get insets for the screen used by window
            GraphicsDevice primaryScreen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            if (primaryScreen.equals(device)) {
                Insets screenInsets = toolkit.getScreenInsets(device.getDefaultConfiguration());
                // A zero bottom inset on the primary screen is raised to 1, so the maximized
                // height is one pixel less than the full screen height.
                if (screenInsets.bottom == 0) {
                    screenInsets.bottom = 1;
                }
                return screenInsets;
            }
            // Screens other than the primary one get no insets, so a frame maximized there uses
            // the full screen size.
            return new Insets(0, 0, 0, 0);
        }

    }
    
	protected Object createBasicObject(Object[] arguments) {
		final IvyBasicFrame frame = new IvyBasicFrame();
		// set ivy specific icons
		frame.setIconImages(IconFactory.getIvyApplicationIcons());

		addComponentListener(frame);
		addWindowStateListener(frame);
		addTimeoutHandler(frame);
		
		return frame;
	}

    private void addComponentListener(final IvyBasicFrame frame) {
        frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				
		    		// Moves and resizes while the frame is maximized are ignored, so the fields
		    		// keep the last location and size from before maximization.
		    		if (Frame.MAXIMIZED_BOTH != frame.getExtendedState()) {
					fWindowLocationBeforeMaximization = e.getComponent().getLocation();
				}
			}

			@Override
			public void componentResized(ComponentEvent e) {
			    
				if (Frame.MAXIMIZED_BOTH != frame.getExtendedState()) {
					fSizeBeforeMaximization = e.getComponent().getSize();
				}
			}
		});
    }

    private void addWindowStateListener(final IvyBasicFrame frame) {
        frame.addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent e) {
			    
				// Only the change into MAXIMIZED_BOTH is reported, and it sends the values the
				// component listener recorded.
				if (Frame.MAXIMIZED_BOTH ==  e.getNewState()) {
					updateStateULC("sizeBeforeMaximization", fSizeBeforeMaximization);
					updateStateULC("windowLocationBeforeMaximization", fWindowLocationBeforeMaximization);
				}
			}
        });
    }

    private void addTimeoutHandler(final IvyBasicFrame frame) {
        // One handler per frame, shared by both listeners below.
        final SessionTimeoutHandler timeoutHandler = new SessionTimeoutHandler(this);
        frame.addWindowFocusListener(new WindowFocusListener() {

			
            
            @Override
            public void windowGainedFocus(WindowEvent e) {
                timeoutHandler.setLastActiveWindow(frame);
            }

            @Override
			public void windowLostFocus(WindowEvent e) {
				// nothing to do
			}
        });

        // Fired by UIYDialog's focus listener on its topmost owner, so focus in an owned dialog
        // counts as this frame being the last active window.
        frame.addPropertyChangeListener(OWNED_DIALOG_FOCUS_GAINED, new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                timeoutHandler.setLastActiveWindow(frame);
            }
        });
    }
    
	/**
	 * Shortens the HTTP session timeout on the server first, then sends stopApplication as a state
	 * update.
	 */
	public void stopApplication() {
		// set session timeout to a minimum
	    invokeULC("setTimeOutForHttpSession", new Integer[] { Integer.valueOf(10) } ); 
		updateStateULC("stopApplication", null);
	}

	/**
	 * Passes the server URL and the description to the server in a single invocation.
	 */
	public void showTimeOutMessageInBrowser(String serverURLString, String desc) {
		invokeULC("showTimeOutMessageInBrowser", new String[] { serverURLString, desc }); //$NON-NLS-1$
	}
}
