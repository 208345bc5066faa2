/*
 * Client-side title bar widget: createBasicObject builds a VTitleBar from an optional icon and a
 * title, then attaches one shared mouse listener to the bar and its buttons. Each click is routed
 * by its source: it toggles the maximize or minimize state, reports a named state through
 * updateStateULC, and then always calls fireValueChangedULC. On a portlet pane, a click inside the
 * title text area swaps in an edit field. Its listeners commit the text on Enter and revert it on
 * focus loss or Escape. setDragEnabled creates or detaches the single recognizer kept in
 * fDragRecognizer, and each drag carries the panel name and component id in a TransferablePanel.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIGridBagLayoutPane;
import com.solvozo.base.client.UIIcon;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A title bar with an optional icon, a title and buttons to control the 
 * layout of a frame or a portlet.
 */


public class UIVTitleBar extends UIGridBagLayoutPane
{
    /**
     * The wrapped titlebar.
     */
    private VTitleBar fTitleBar;
    /**
     * drag recognizer
     */
    private DragGestureRecognizer fDragRecognizer;
    /**
     * listeners attached to the title text field while editing
     */
    private ActionListener fTitleActionListener;
    /**
     * Kept with the action and key listeners so that the next edit start can remove the previous
     * set before adding new ones, leaving at most one of each on the field.
     */
    private FocusAdapter fTitleFocusListener;
    private KeyAdapter fTitleKeyListener;
    /**
     * create basic object
     */
    @Override
    protected Object createBasicObject(Object[] arguments)
    {
        // arguments[0] is an optional UIIcon and arguments[1] the title; a null icon argument
        // leaves the bar without an icon.
        ImageIcon icon = null;
        if (arguments[0]!=null)
            icon = new ImageIcon(((UIIcon)(arguments[0])).getBasicIcon().getImage());
        String title = (String) arguments[1];
        // fTitleBar must be assigned before addActionListeners, which reads its buttons.
        fTitleBar = new VTitleBar(icon,title);
        addActionListeners();
        return fTitleBar;
    }
    /**
     * initialize drag and drop for this items
     */
    private void initializeDnd()
    {
        // register stores the new recognizer in fDragRecognizer, which setDragEnabled checks so
        // that no second recognizer is made.
        new PanelDragGestureListener().register(getDnDSupportComponent());
    }
    /**
     * obtain the drag support component
     */
    protected Component getDnDSupportComponent() 
    {
        return (Component)getBasicObject();
    }
    /**
     * set the drag enabled flag
     */
    public void setDragEnabled(boolean dragEnabled)
    {
        if (dragEnabled)
        {
        	// Enabling drag again keeps the existing recognizer.
        	if (fDragRecognizer == null)
        	    initializeDnd();
        	setCursor(Cursor.MOVE_CURSOR);
        }
        else
        {
        	if (fDragRecognizer!=null)
	            {
	                // Detaching the component stops gesture recognition on the bar, and clearing
	                // the field lets a later enable build a fresh recognizer.
	                fDragRecognizer.setComponent(null);
	                fDragRecognizer = null;
	            }
            setCursor(Cursor.DEFAULT_CURSOR);
        }
    }
    /**
     * set the bar insets
     */
    public void setBarInsets(Insets insets){
        // Null insets are treated as zero on every side.
        Insets localInsets = new Insets(0,0,0,0);
        if (insets!=null)
            localInsets = insets;
        // Only the title label is re-laid out: column 0, all extra width (weightx 1.0), stretched
        // horizontally and anchored west, with the insets copied into a new object.
        if (fTitleBar.getLabelTitle()!=null)
            setConstraints(fTitleBar.getLabelTitle(),new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(localInsets.top,localInsets.left,localInsets.bottom,localInsets.right),0,0));
    }
    /**
     * switch between maximum and normal state.
     */
    public void doMaximize()
    {
        // The flag is read before it is flipped, so the icon and tooltip describe the next action:
        // from normal (false), the bar becomes maximized and shows "Restore", with close and
        // minimize hidden until restore.
        boolean max =fTitleBar.isMaximum();
        Icon icon ;
        String tt;
        if (max)
        {
            icon = VOperationBar.getMaximizeIcon();
            tt = "Maximize";
        }
        else
        {
            icon = VOperationBar.getRestoreIcon();
            tt = "Restore";
        }
        fTitleBar.setMaximum(!max);
        if (fTitleBar.getCloseButton() != null)
        	fTitleBar.getCloseButton().setVisible(max);
        fTitleBar.getMaximizeButton().setVisible(true);
        fTitleBar.getMaximizeButton().setIcon(icon);
        fTitleBar.getMaximizeButton().setToolTipText(tt);
        fTitleBar.getMinimizeButton().setVisible(max);
    }
    /**
     * switch between minimum and normal state.
     */
    public void doMinimize()
    {
        // Same flip pattern: leaving the minimized state (true) shows the minimize icon again, and
        // entering it shows the restore icon.
        boolean min = fTitleBar.isMinimum();
        Icon icon;
        if (min)
            icon = VOperationBar.getMinimizeIcon();
        else
            icon = VOperationBar.getRestoreIcon();
        fTitleBar.getMinimizeButton().setIcon(icon);
        fTitleBar.setMinimum(!min);
    }
    /**
     * add the click listener to the titlebar and all its buttons
     */
    private void addActionListeners()
    {
        // One listener instance serves all sources; mouseClicked tells them apart by identity.
        MouseAdapter clickListener = new HandleClickActionListener();
        fTitleBar.addMouseListener(clickListener);
        fTitleBar.getCloseButton().addMouseListener(clickListener);
        fTitleBar.getMaximizeButton().addMouseListener(clickListener);
        fTitleBar.getMinimizeButton().addMouseListener(clickListener);
        fTitleBar.getConfigButton().addMouseListener(clickListener);
        fTitleBar.getRefreshButton().addMouseListener(clickListener);
    }
    /**
     * handle mouse clicks within the portletframe title bar
     */
    class HandleClickActionListener extends MouseAdapter
    {
    	
        /**
         * send the new state to ULC and fire value changed
         */
        public void mouseClicked(MouseEvent evt)
        {
            // Buttons are tested before the bar itself, and only a double click on the bar toggles
            // maximize; single clicks on the bar fall through to the title-edit branch.
            if (evt.getSource() == fTitleBar.getCloseButton())
            {
                updateStateULC("clickedClose",null);
            }
            else if (evt.getSource() == fTitleBar.getMaximizeButton())
            {
                doMaximize();
                // Sent after toggling, so true means the bar is now maximized.
                updateStateULC("clickedMaximize",new Boolean(fTitleBar.isMaximum()));
            }
            else if (evt.getSource() == fTitleBar.getMinimizeButton())
            {
                doMinimize();
                updateStateULC("clickedMinimize",new Boolean(fTitleBar.isMinimum()));
            }
            else if (evt.getSource() == fTitleBar.getRefreshButton())
            {
                updateStateULC("clickedRefresh",null);
            }
            else if (evt.getSource() == fTitleBar.getConfigButton())
            {
                updateStateULC("clickedConfig",null);
                fTitleBar.switchOffIcons();
            }
            else if ((evt.getSource() == fTitleBar) && (evt.getClickCount()==2))
            {
                doMaximize();
                updateStateULC("clickedMaximize",new Boolean(fTitleBar.isMaximum()));
            }
            else
            {
                final int x = evt.getX();
                final int y = evt.getY();
                // Editing starts only on a portlet pane and only when the click point lies in the
                // detected title area.
                Rectangle2D bounds = fTitleBar.detectTitleArea();
                if (fTitleBar.isPortletPane()&&(fTitleBar.isMouseInTitleTextArea(x,y,bounds)))
                {
                    fTitleBar.switchView(true);
                    fTitleBar.getChangeTitleTextField().requestFocus();
                    // Captured at edit start and used when the entered text is blank.
                    final String oldTitle = fTitleBar.getChangeTitleTextField().getText();
                    // Drops the listeners from any earlier edit so that repeated clicks do not
                    // stack handlers on the same field.
                    if (fTitleActionListener != null)
                        fTitleBar.getChangeTitleTextField().removeActionListener(fTitleActionListener);
                    if (fTitleFocusListener != null)
                        fTitleBar.getChangeTitleTextField().removeFocusListener(fTitleFocusListener);
                    if (fTitleKeyListener != null)
                        fTitleBar.getChangeTitleTextField().removeKeyListener(fTitleKeyListener);
                    fTitleBar.getChangeTitleTextField().addActionListener(fTitleActionListener = new ActionListener()
                            {
                        // choose if old title gets reset
                        public void actionPerformed(ActionEvent e)
                        {
                            String newTitle;
                            newTitle = fTitleBar.getChangeTitleTextField().getText();
                            // For example, "  " falls back to oldTitle, while "Sales" is set on
                            // the label and reported as "title".
                            if (newTitle.trim().equals(""))
                                newTitle = oldTitle;
                            fTitleBar.setTitle(newTitle);
                            fTitleBar.switchView(false);
                            updateStateULC("title",newTitle);
                        }
                            }
                    );
                    fTitleBar.getChangeTitleTextField().addFocusListener(fTitleFocusListener = new FocusAdapter()
                            {
                        public void focusLost(FocusEvent e)
                        {
                            // reset to old title
                            fTitleBar.getChangeTitleTextField().setText(fTitleBar.getLabelTitle().getText());
                            fTitleBar.switchView(false);
                        }
                            }
                    );
                    fTitleBar.getChangeTitleTextField().addKeyListener(fTitleKeyListener = new KeyAdapter()
                            {
                        public void keyTyped(KeyEvent e)
                        {
                            // VK_ESCAPE has the same value as the Escape character, so the typed
                            // char can be compared with it.
                            if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
                            {
                                // reset to old title
                                fTitleBar.getChangeTitleTextField().setText(fTitleBar.getLabelTitle().getText());
                                fTitleBar.switchView(false);
                            }
                        }
                            }
                    );
                }
            }
            // Runs after every click, including clicks that match no branch.
            fireValueChangedULC();
        }
    }

    /**
     * Recognize a drag gesture and transmit the needed informations.
     */
    public class PanelDragGestureListener implements DragGestureListener
    {
        public void register(Component panel)
        {
            // Only move gestures are recognized.
            DragSource ds = new DragSource();
            fDragRecognizer = ds.createDefaultDragGestureRecognizer(panel, 
                    DnDConstants.ACTION_MOVE , new PanelDragGestureListener());
        }
        public void dragGestureRecognized(DragGestureEvent event)
        {
            Cursor cursor = null;
            Component panel = event.getComponent();
            // A null component name is sent as an empty string, so the string flavor never yields
            // null.
            String panelName = panel.getName();
            if (panelName == null)
            {
                panelName = ""; //$NON-NLS-1$
            }
            // A null cursor lets the drag source pick its default drag cursors.
            event.startDrag(cursor, new TransferablePanel(panelName, getId()));
        }
    }

    
    /**
     * Offers two flavors: the component id as an Integer under a custom flavor, and the panel name
     * as a string.
     */
    public static class TransferablePanel implements Transferable
    {
        /**
         * the main objective is the ID
         * of the UIVTitleBar.
         */
        private static DataFlavor componentIdFlavor;
        private static DataFlavor[] supportedFlavors;
        private String fPanelName;
        private int fUIComponentId;

        static
        {
            // Shared by all instances; drop targets obtain it through getComponentIdFlavor to
            // request the id.
            componentIdFlavor = new DataFlavor(Integer.class, "ID of UIVTitleBar");
            supportedFlavors =  new DataFlavor[]{componentIdFlavor, DataFlavor.stringFlavor};
        }

        public TransferablePanel(String panelName, int uiComponentId)
        {
            fPanelName = panelName;
            fUIComponentId = uiComponentId;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            return supportedFlavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            if (! flavor.equals(componentIdFlavor) && ! flavor.equals(DataFlavor.stringFlavor))
            {
                return false;
            }
            return true;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if (flavor.equals(componentIdFlavor))
            {
                // Autoboxed to Integer, which matches the class the flavor was built with.
                return fUIComponentId;
            }
            else if (flavor.equals(DataFlavor.stringFlavor))
            {
                return fPanelName;
            }
            else
            {
                // Any flavor other than the two listed is rejected.
                throw new UnsupportedFlavorException(flavor);
            }
        }

        public static DataFlavor getComponentIdFlavor()
        {
            return componentIdFlavor;
        }
    }
}
