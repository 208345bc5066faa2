/*
 * Keeps the popup menu sized to its visible items by packing it whenever one of its children is
 * shown or hidden. During preInitializeState a listener is added to the basic JPopupMenu; it
 * attaches itself to each child added afterwards and detaches on removal. Resize and move events
 * of children are ignored.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIPopupMenu;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JPopupMenu;

public class UIYPopupMenu extends UIPopupMenu
{
  @Override
  protected void preInitializeState()
  {
    // The basic component must be a JPopupMenu here, or the cast fails.
    super.preInitializeState();
    ((JPopupMenu)getBasicComponent()).addContainerListener(new PopupContainerListener());
  }

  private void packPopup()
  {
    JPopupMenu popup = (JPopupMenu) getBasicComponent();
    // pack recomputes the popup size from the preferred sizes of its children.
    popup.pack();
  }
  
  private class PopupContainerListener implements ContainerListener, ComponentListener
  {
    @Override
    public void componentAdded(ContainerEvent e)
    {
      // Only children added after the listener was installed are watched.
      e.getChild().addComponentListener(this);
    }

    @Override
    public void componentRemoved(ContainerEvent e)
    {
      e.getChild().removeComponentListener(this);
    }

    @Override
    public void componentResized(ComponentEvent e)
    { // not necessary
    }

    @Override
    public void componentMoved(ComponentEvent e)
    { // not necessary
    }

    @Override
    public void componentShown(ComponentEvent e)
    { UIYPopupMenu.this.packPopup(); }

    @Override
    public void componentHidden(ComponentEvent e)
    { UIYPopupMenu.this.packPopup(); }
  }


}
