/*
 * Keeps one selection and broadcasts it: setSelection stores the value and calls each registered
 * listener in turn with an event whose source is this provider, and getSelection returns the
 * stored value.
 */
package ch.veltavan.ivy.designer.process.ui.editor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection provider that holds the selection it is given and tells its listeners of each new one.
 */
public class IvyDefaultSelectionProvider implements ISelectionProvider
{
  private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
  /**
   * Starts as the empty selection, so getSelection does not return null before the first
   * setSelection call.
   */
  private ISelection selection = StructuredSelection.EMPTY;

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public ISelection getSelection()
  {
    return selection;
  }

  @Override
  public void setSelection(ISelection newSelection)
  {
    // A null argument is stored as the empty selection, which keeps getSelection non-null for
    // callers and listeners.
    selection = newSelection == null ? StructuredSelection.EMPTY : newSelection;
    SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
    // Listeners are notified on every call, even when the new selection equals the old one.
    for (ISelectionChangedListener listener : listeners)
    {
      listener.selectionChanged(event);
    }
  }
}
