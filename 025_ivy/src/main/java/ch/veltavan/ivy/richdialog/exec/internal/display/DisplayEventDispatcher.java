/*
 * Keeps a list of display listeners without duplicates and passes each display event to every
 * listener in the order they were added.
 */
package ch.veltavan.ivy.richdialog.exec.internal.display;

import ch.veltavan.ivy.richdialog.exec.display.DisplayEvent;
import ch.veltavan.ivy.richdialog.exec.display.IDisplayListener;

import java.util.Iterator;
import java.util.Vector;

public class DisplayEventDispatcher
{
  private Vector<IDisplayListener> fDisplayListeners;
  
  public DisplayEventDispatcher()
  {
    fDisplayListeners = new Vector<IDisplayListener>();
  }
  
  public void addDisplayListener(IDisplayListener listener)
  {
    // contains compares with equals, so a listener equal to one already registered is not added a
    // second time.
    if (!fDisplayListeners.contains(listener))
    {
      fDisplayListeners.add(listener);
    }
  }
  
  public void removeDisplayListener(IDisplayListener listener)
  {
    fDisplayListeners.remove(listener);
  }
  
  public void dispatchToListeners(DisplayEvent event)
  {
    // The Vector iterator is fail-fast, so a listener added or removed from within displayChanged
    // ends dispatch with ConcurrentModificationException.
    Iterator<IDisplayListener> iListeners = fDisplayListeners.iterator();
    while (iListeners.hasNext())
    {
      IDisplayListener listener = iListeners.next(); 
      listener.displayChanged(event);
    }
  }
}
