package ch.veltavan.ulc.vwidget.client;

import de.javasoft.swing.XSubmenu;
import de.javasoft.swing.XSubmenuItem;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Menu backed by an XSubmenu. Items are kept with separators between them, so item i sits at
 * component index 2*i and the separators sit at the odd indices.
 */
public class UIVSubMenu extends UIVMenuItem
{

    @Override
    protected Object createBasicObject (Object[] arguments)
    {
        final XSubmenu menu = new de.javasoft.swing.XSubmenu();

        // A click forwards the menu's action command and modifiers. Hovering opens the popup.
        menu.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked (MouseEvent e)
            {
                super.mouseClicked(e);
                fireActionPerformedULC(menu.getActionCommand(), e.getModifiers());
            }

            @Override
            public void mouseEntered (MouseEvent event)
            {
                super.mouseEntered(event);
                // This runs only when the menu is not yet selected, so repeated enter events do
                // not reopen it.
                if (! menu.isSelected())
                {
                    // open the popup on hover
                    menu.setSelected(true);
                    if (! menu.isPopupMenuVisible())
                    {
                        menu.setPopupMenuVisible(true);
                    }
                }
            }
        });
        menu.addComponentListener(new MenuComponentListener(menu));
        return menu;
    }

    /**
     * Add a sub-menu items to the sub-menu
     * @param subMenuItem
     */
    public void addSubMenuItem(UIVSubMenuItem subMenuItem)
    {
        XSubmenu menu = (XSubmenu) getBasicComponent();
        XSubmenuItem basicMenu = (XSubmenuItem) subMenuItem.getBasicComponent();

        // A separator is added only between items, never before the first one. This keeps item i
        // at component index 2*i.
        if (menu.getItemCount() > 0)
        {
            menu.addSeparator();
        }
        menu.add(basicMenu);
    }

    /**
     * Insert a sub-menu item to the sub-menu
     * @param subMenuItem
     * @param index
     */
    public void insertSubMenuItem(UIVSubMenuItem subMenuItem, int index)
    {
        XSubmenu menu = (XSubmenu) getBasicComponent();
        XSubmenuItem basicMenu = (XSubmenuItem) subMenuItem.getBasicComponent();
        // Turns the item index into a component index using the layout above. For example, item 2
        // maps to component 4.
        int componentIndex = index * 2;

        if (componentIndex > menu.getMenuComponentCount()) {
          menu.insertSeparator(componentIndex);
          // +1 because of the separator when appending the menuItem add directly after the separator component
          menu.insert(basicMenu, componentIndex + 1);
        }
        else {
          // The item goes in at the same index as the separator, which pushes the separator behind
          // it. Inserting at 0 into [a] gives [new, sep, a].
          if (menu.getMenuComponentCount() > 0) {
            menu.insertSeparator(componentIndex);
          }
          menu.insert(basicMenu, componentIndex);
        }
    }

    /**
     * Remove a sub-menu item from this sub-menu
     * @param index
     */
    public void removeSubMenuItemAt(int index)
    {
        XSubmenu menu = (XSubmenu) getBasicComponent();
        int componentIndex = index * 2;

        // The item at 2*index is removed first, then one adjacent separator. That is the one
        // before it if it exists; otherwise it is the separator that has shifted to index 0. A
        // lone item leaves nothing else to remove.
        menu.remove(componentIndex);

        if (componentIndex - 1 >= 0) {
          menu.remove(componentIndex - 1);
        }
        else if (componentIndex < menu.getMenuComponentCount()) {
          menu.remove(componentIndex);
        }
    }
    
    /**
     * Installed once per menu. On the first resize it hooks the root frame, so the popup closes
     * whenever the frame is shown, resized, moved or hidden.
     */
    private final class MenuComponentListener implements ComponentListener
    {

        private final XSubmenu fMenu;
        private ComponentListener fListenerForFrame = null;

        private MenuComponentListener (XSubmenu menu)
        {
            fMenu = menu;
        }

        @Override
        public void componentShown (ComponentEvent e)
        {
            // nothing to do
        }

        @Override
        public void componentResized (ComponentEvent e)
        {
            // add component listener on window to close popup if open
            // on each move, max, min, resize...
            if (fListenerForFrame != null)
            {
                return; // already initialized, no action needed
            }

            // The root may be any window, such as a frame or a dialog. Waiting for a resize
            // means the menu is already in a window hierarchy when getRoot is called.
            Component frame = SwingUtilities.getRoot(fMenu);

            fListenerForFrame = new ComponentListener()
            {

                @Override
                public void componentShown (ComponentEvent e)
                {
                    hidePopup();
                }

                @Override
                public void componentResized (ComponentEvent e)
                {
                    hidePopup();
                }

                @Override
                public void componentMoved (ComponentEvent e)
                {
                    hidePopup();
                }

                @Override
                public void componentHidden (ComponentEvent e)
                {
                    hidePopup();
                }

                private void hidePopup ()
                {
                    fMenu.setPopupMenuVisible(false);
                    fMenu.setSelected(false);
                }
            };

            frame.addComponentListener(fListenerForFrame);

        }

        @Override
        public void componentMoved (ComponentEvent e)
        {
            // nothing to do
        }

        @Override
        public void componentHidden (ComponentEvent e)
        {
            // nothing to do
        }

    }

}
