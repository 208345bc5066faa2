/*
 * Base for selection listeners. selectionChanged reads the selection from the event and asks the
 * subclass's shouldHandle filter. It calls handleSelectionChanged only when that filter returns
 * true.
 */
package ch.veltavan.ivy.designer.webeditor.editors.listeners;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class SelectionChangedListenerExtension implements ISelectionChangedListener
{
  @Override
  public void selectionChanged(SelectionChangedEvent eventObject)
  {
    ISelection selection = eventObject.getSelection();
    if(shouldHandle(selection))
      handleSelectionChanged(selection);
  }

  /**
   * Check if the newly created selection should be handled in {@link #handleSelectionChanged(ISelection)}
   */
  protected abstract boolean shouldHandle(ISelection selection);
  
  /**
   * Runs only after shouldHandle has accepted the same selection, so implementations may cast it
   * to the type that check tested.
   */
  protected abstract void handleSelectionChanged(ISelection selection);
}
